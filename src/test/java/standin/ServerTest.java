/*
 * Checks that starting the server leaves the plug-in with its default instance, bundle context and
 * the services it hands on, and that stopping clears the instance.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.usmi.client.remotesession.IRemoteSessionService;

import org.junit.jupiter.api.Test;

import solveza.SolveZaActivator;
import utility.SolveZa_RemoteServiceUtility;

class ServerTest {

	@Test
	void startLeavesThePluginWithItsContextAndServicesAndStopClearsTheInstance() throws Exception {
		Server server = TestServer.get();
		assertNotNull(SolveZaActivator.getDefault());
		assertNotNull(SolveZaActivator.getBundleContext().getServiceReference(IRemoteSessionService.class.getName()));
		assertNotNull(SolveZa_RemoteServiceUtility.getMElementService());
		assertNotNull(SolveZa_RemoteServiceUtility.getGElementService());
		assertNotNull(SolveZa_RemoteServiceUtility.getResourceCachingService());
		server.stop();
		try {
			assertNull(SolveZaActivator.getDefault());
		} finally {
			// Restarting keeps the shared server usable for the other test classes.
			server.start();
		}
	}
}
