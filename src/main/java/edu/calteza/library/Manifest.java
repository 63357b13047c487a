/*
 * Holds the permission name string constant C2D_MESSAGE in a nested class.
 */
package edu.calteza.library;

public final class Manifest { 
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="edu.sampleschool.m.permission.C2D_MESSAGE";
 
	} 
}
