package utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for running shell commands, launching the console and splitting "._" file names.
 */
public class SolveZa_GeneralUtility
{
	public static final String command_file            = "/usr/bin/file -b -L ";
	/**
	 * Splits a base name from its extension; "out._grp1" gives base "out" and extension "grp1".
	 */
	public static final String extension_separator     = "._";
	public static final String ALL 					   = "All Endpoints";
	public static final String EMPTY_GROUP 			   = "EmptyGroup";
	public static final String NONE 				   = "None";
	public static final String nodeNameFlag 		   = "-n"; 
	public static final String nodeGroupFlag 		   = "-N";
	public static final String IP_PATTERN              = "^((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	/**
	 * Shared logger; command text and output are logged at FINE.
	 */
	public static       Logger logger                  = Logger.getLogger( "com.ibm.director.power.console.remoteaccess_dconsole" );
	
	
	/**
	 * Returns the file name without the extension that follows the last "._".
	 *
	 */
	public static String stripFileDestinationExtension( String str )
	{
		int pos = str.lastIndexOf(extension_separator);
		if( pos < 0 ) return( str );
		return( str.substring( 0, pos ) );
	}
	
	
	public static String getFileExtension( String file_name )
	{
		int pos = file_name.lastIndexOf(extension_separator);
		// A name without "._" maps to ALL, and the extension "EmptyGroup" maps to NONE, so
		// "x._EmptyGroup" gives "None".
		if( pos < 0 ) return( SolveZa_GeneralUtility.ALL );
		// pos+2 skips the two characters of the separator.
		String ext = file_name.substring( pos+2, file_name.length() );
		if( ext.compareTo( EMPTY_GROUP ) == 0 ) ext = SolveZa_GeneralUtility.NONE;
		return( ext );
	}
	
	
	/**
	 * Run utility command on the server and return output of command
	 * as string, each line followed by the given separator.
	 *  
	 */
	public static String issueCommand( String command, String sep, String[] env )
	{
		try
		{
			// When env and env[0] are non-null, env needs at least two elements, because env[1] is
			// logged. Otherwise env becomes null and the child inherits this JVM's environment.
			if( env != null && env[0] != null ) logger.log( Level.FINE, "About to issue command " + command + " with env 0:" + env[0] + " 1:" + env[1] );
			else { logger.log( Level.FINE, "About to issue command " + command ); env = null; }
			// Runtime.exec splits the string on whitespace and uses no shell, so quotes, globs and
			// pipes are not interpreted.
			Process process = Runtime.getRuntime().exec( command, env );
			BufferedReader output_buff_str = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String output_str = "";
			String next_line = output_buff_str.readLine();
			while( next_line != null )
			{
				// Every line, including the last, gets sep, so lines "a" and "b" with "," give
				// "a,b,". No output gives "".
				output_str = output_str + next_line + sep;
                next_line = output_buff_str.readLine();
			}
			output_buff_str.close();
			logger.log( Level.FINE, "Output of running command " + command + "\n" + output_str );
			return( output_str );
		}
		catch( IOException e )
		{
			// "error" is the failure sentinel that callers compare against.
			logger.log( Level.FINE, "Exception running command  " + command + "\n" + e.getMessage() );
			return( "error" );
		}
	}
	
	
    /**
     * Launch Console.
     *  
     */
    public static int launchDConsole( String command, String[] env, boolean echo_console_command, Writer console_cmd_file )
    {
    	try
    	{
    		// env must be non-null with at least one element. console_cmd_file must be non-null
    		// even when echo is off, because it is always flushed.
    		if( env[0] != null )
    		{
    			if( echo_console_command )console_cmd_file.write( "Launching console " + command + " with " + env[0] + "\n" );
    		}
    		else
    		{
    			if( echo_console_command ) console_cmd_file.write( "Launching console " + command + "\n" );
    			env = null;
    		}
    		console_cmd_file.flush();
    		Runtime.getRuntime().exec( command, env );
    	    // Returns 0 as soon as the process starts; it is never waited for.
    	    return( 0 );
    	}
    	catch( IOException e )
    	{
    		logger.log( Level.FINE, "Exception running command  " + command + "\n" + e.getMessage() );
    	    return( 1 );
    	}
    }
    
    
    /**
     * Launch the Vt daemon.
     *  
     */
    public static int startConsoleDaemon( String dconsole_command )
    {
    	try
    	{	
    		// 0 means exec did not throw; 1 means an IOException occurred.
    		Runtime.getRuntime().exec( dconsole_command );
     	    return( 0 );
    	}
    	catch( IOException e )
    	{
    		logger.log( Level.FINE, "Exception running command  " + dconsole_command + "\n" + e.getMessage() );
    	    return( 1 );
    	}    	
    	
    }
    
    
    /**
     * Run utility command on the server, wait for it to complete and return
     * the last line of its output followed by the separator.
     *  
     */
    public static String issueCommand( String[] command_args, String separator, boolean echo_console_command, Writer console_cmd_file )
    {
    	String command = String.join( " ", command_args );
    	try
        {
    		logger.log( Level.FINE, "About to issue command " + command );
            // Each argument is passed as it is, and standard error is discarded, so that the child
            // cannot block on it while its standard output is read.
            Process process = new ProcessBuilder( command_args ).redirectError( ProcessBuilder.Redirect.DISCARD ).start();
    		BufferedReader output_buff_str = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
    		String output_str = "";
    		String next_line = output_buff_str.readLine();
            while( next_line != null )
            {
                    // Only the last line is kept, so "a" then "b" gives "b" plus the
                    // separator.
                    output_str = next_line + separator;
                    next_line = output_buff_str.readLine();
            }
    		output_buff_str.close();
    		// Standard output is read to the end first, so the child cannot block on a full
    		// stdout pipe. rc is only logged and does not change the return value.
    		int rc = process.waitFor();
    		logger.log( Level.FINE, "RC of running the command is " + rc );
    		return( output_str );
        }
        catch( IOException ioe )
        {
            logger.log( Level.FINE, "Exception running command  " + command + "\n" + ioe.getMessage() );
            return( "error" );
        }
    	catch( InterruptedException ie )
        {
            logger.log( Level.FINE, "Exception waiting for command " + command + " to complete" + "\n" + ie.getMessage() );
            Thread.currentThread().interrupt();
            return( "error" );
        }
    }
    
    
    /**
     * Start the command with the given DISPLAY in its environment.
     *  
     */
    public static String launchDConsoleWithProcessBuilder( String command, String par, String display )
    {
    	try
    	{
    		System.err.println("--> About to issue command via Process Builder " + command + " " + par + " with DISPLAY " + display );
    		ProcessBuilder dprocess = new ProcessBuilder( command.split( " " ) );
    		dprocess.command().add( par );
    		Map<String,String> environment = dprocess.environment();
            // DISPLAY is replaced only in the child's environment; this JVM's environment is
            // unchanged. The method returns null on start and "error" on IOException.
            environment.remove("DISPLAY");
            environment.put( "DISPLAY", display );
	    	dprocess.start();
			return( null );
    	}
    	catch( IOException ioe )
    	{
    		System.err.println( "--> --> Exception running command  " + command + "\n" + ioe.getMessage() );
    		return( "error" );
    	}
    }
    
    
    /**
     * Write the solveza router script anew and return its location.
     *  
     */
    public static String getSolveZaRouterScript( String console_router )
    {
    	try
        {   
    		File m_fileScript = new File( console_router );
    		if( m_fileScript == null ) return( null );
    		// The script is written to a new file of this process's own, runnable by its owner alone,
    		// and moved over any file at the path in one step: only a script written here is run, and
    		// a console still starting from an earlier run finds a whole one. A folder is left alone.
    		if( !m_fileScript.isDirectory() )
           	{
    			logger.log( Level.FINE, "Writing the solveza script." );
    			Path m_fileNew = Files.createTempFile( m_fileScript.getParentFile().toPath(), m_fileScript.getName(), null,
    					PosixFilePermissions.asFileAttribute( PosixFilePermissions.fromString( "rwx------" ) ) );
	 			String line1 = "#!/usr/bin/perl"; 
	            // The script takes the quotes off the stanza, hands it and the flags after it to
	            // "dconsole -n" as separate arguments, with no shell, and always exits with 0.
	            String line2 = "my ($stanza, $flags) = \"@ARGV\" =~ /^'(.*)'(.*)$/s; my @ret = system(\"/bin/dconsole\", \"-n\", $stanza, split(' ', $flags));";
	            String line3 = "exit(0);";
	            BufferedWriter m_scriptWriter = Files.newBufferedWriter( m_fileNew );
	            m_scriptWriter.write( line1 );
	            m_scriptWriter.newLine();
	            m_scriptWriter.write( line2 );
	            m_scriptWriter.newLine();
	            m_scriptWriter.write( line3 );
	            m_scriptWriter.newLine();
	            m_scriptWriter.flush();
	            m_scriptWriter.close();
	            Files.move( m_fileNew, m_fileScript.toPath(), StandardCopyOption.ATOMIC_MOVE );
           	 }
		     
           	 if( !m_fileScript.isFile() ) return( null );
   			 // Only an IOException while starting chmod yields null here; chmod's exit status is
   			 // not read. Only the owner may change the script.
   			 String command = "chmod 700 " + console_router;
 			 String retRC = SolveZa_GeneralUtility.issueCommand( command, "", null );
  		     if( retRC.compareTo("error") != 0 ) return( console_router );
  		     else return( null );
        }
        catch( IOException ioe )
        {
            logger.log( Level.FINE, "IOException from FileLocator: " + ioe.toString() );
            return( null );
        }
    }

}
