// Stand-in for the management server's API: the type of the classes that hold CLI commands.
package com.ibm.usmi.services.cli;

public interface ICLI {
}
