// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.networkmodels.logging;

public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
