/*
 * Declares a class with no members beyond the implicit default constructor.
 */
package com.obnotro.tortosa.objects.ParkingEstancia;

public class ItemParkingEstancia {
}
