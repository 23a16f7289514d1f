package pnm.config.misc;

/**
 * Common constants of the configuration tools; PnmDialog implements it. It declares no members.
 */
public interface Constants
{
}
