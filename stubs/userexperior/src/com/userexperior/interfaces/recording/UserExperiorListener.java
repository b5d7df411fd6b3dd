// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.interfaces.recording;

/** Receives recording events; the SDK only passes an instance through. */
public interface UserExperiorListener {}
