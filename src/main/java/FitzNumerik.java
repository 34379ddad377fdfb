/**
 * Declares a public class with no members, fields or methods.
 */
public class FitzNumerik
{
	
}
