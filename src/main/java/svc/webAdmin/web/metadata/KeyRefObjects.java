package svc.webAdmin.web.metadata;

/**
 * Marks the beans of the reference objects that the web administration edits.
 */
public interface KeyRefObjects
{
}
