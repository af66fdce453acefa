/*
 * Identifies a house, room or painting by its house, room and painting IDs.
 */
package weldaza.housepainter.browsesystem;

public interface AreaEntity
{
	public int hid();
	public int pid();
	public int rid();
}
