// Stand-in for the management server's API: the base of a plug-in's constants.
package com.ibm.usmi.console.lic.framework;

public class ConsoleConstants {
}
