/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dorlavan.avatarstudio.heroes.service;

public class DatabaseBuilder {	
}
