package Siteview;

/**
 * The business-logic orchestrator, handed in by the caller and passed through to the definitions.
 */
public interface IBllOrchestrator
{
}
