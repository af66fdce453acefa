/*
 * Declares an empty class with no fields or methods.
 */
package weldaza.housepainter.browsesystem;

public class RoomShowerFragment
{
}
