/*
 * Holds a product's store title and price strings, filled in by IabManager's item-details query.
 */
package uk.co.galvidor.KartFighter3Dev;

public class IabItem 
{
	String title;
	String price;
}
