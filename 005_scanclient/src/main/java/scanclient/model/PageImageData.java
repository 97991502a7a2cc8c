/*
 * Concrete page data that adds no members of its own to PageData.
 */
package scanclient.model;

public class PageImageData extends PageData
{
}
