/*
 * Reports which of the two app variants is active, with one boolean check per variant.
 */
package com.galvato;

/**
 * Determines the variant of the app
 */
public enum Variant {
	POEZIEBIEB,
	VAKANTIEBIEB;
	
	public static Variant getVariant()
	{
		// Fixed return, so isPoezieBieb always yields false.
		return VAKANTIEBIEB;
	}
	
	public static boolean isPoezieBieb()
	{
		return getVariant().equals(POEZIEBIEB); 
	}
	
	public static boolean isVakantieBieb()
	{
		return getVariant().equals(VAKANTIEBIEB);
	}
}
