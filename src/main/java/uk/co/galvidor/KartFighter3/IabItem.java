package uk.co.galvidor.KartFighter3;

/**
 * Represents an item for sale.
 *
 */
public class IabItem 
{
	// The title. eg. "Truck Load of Cash"
	String title;
	
	// The price
    String price;
}
