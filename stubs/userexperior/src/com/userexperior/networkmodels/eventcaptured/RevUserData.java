// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.networkmodels.eventcaptured;

/** The DevRev user a session belongs to; either id may be null. */
public record RevUserData(String revOrgId, String revUserId, boolean anonymous) {}
