/*
 * Declares an empty public class in the DTO package, with no fields or methods.
 */
package se.selvabex.ia.network.dto;

public class ApiCategory_$$ExternalSynthetic0 {}
