// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.bridge.model;

/** Supplies the screen areas to mask; the SDK only passes an instance through. */
public interface MaskLocationProvider {}
