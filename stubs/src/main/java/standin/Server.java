// Stand-in for the systems management server that loads the plug-in. It starts an OSGi framework,
// registers the services of an inventory in it, starts the plug-in's activator with its bundle
// context, and runs the plug-in's dconsole command (stubs/cli) or its console task (stubs/console).
package standin;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionImplPlugin;
import com.ibm.usmi.console.portlet.ErrorMessageHelper;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;
import com.tivoli.twg.cli.CLIEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import solveza.SolveZaActivator;
import solveza.SolveZaCLI;
import solveza.SolveZaTask;

public class Server {

	private final Inventory inventory;

	private Framework framework;

	private Path storage;

	private SolveZaActivator activator;

	public Server(String inventoryFile) throws Exception {
		inventory = new Inventory(inventoryFile);
	}

	/** Starts the framework, registers the inventory's services and starts the plug-in. */
	public void start() throws Exception {
		storage = Files.createTempDirectory("osgi");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.registerService(IManageableEndpointService.class.getName(), inventory, null);
		context.registerService(IGroupService.class.getName(), inventory.groupService(), null);
		context.registerService(ResourceCachingService.class.getName(), inventory, null);
		context.registerService(IRemoteSessionService.class.getName(), inventory, null);
		new RemoteSessionImplPlugin().start(context);
		activator = new SolveZaActivator();
		activator.start(context);
	}

	/** Stops the plug-in and the framework, and deletes the framework's storage. */
	public void stop() throws Exception {
		activator.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(0);
		try (Stream<Path> files = Files.walk(storage)) {
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
	}

	/** Runs the dconsole command for a caller with a locale and an environment, each entry NAME=value. */
	public int dconsole(Locale locale, String[] args, String[] environment, Writer out, Writer err) throws Exception {
		CLIEnvironment.setEnvironment(environment);
		int returnCode = new SolveZaCLI().dconsole(locale, args, environment, out, err, new InputStreamReader(System.in));
		out.flush();
		err.flush();
		return returnCode;
	}

	/**
	 * Lists the console task, checks the targets, each a display name, as the console does, and runs
	 * the task on them for a user with a locale. Prints the map that the web-start launcher would
	 * receive, or the message the task showed, and returns the map, or null when there is none.
	 */
	public HashMap console(Locale locale, PrintWriter out, String... names) {
		SolveZaTask task = new SolveZaTask();
		out.println(task.getTitle(locale) + " (" + task.getTaskID() + ", in " + task.getCategory() + ")");
		out.println(task.getDescription(locale));
		out.println(task.getContextChooserDescription(locale));
		List<IManageableElement> targets = new ArrayList<>();
		for (String name : names) {
			Inventory.Element target = inventory.element(name);
			if (!task.getTargetSpec().matches(target.resource, inventory.related(target.resource))) {
				out.println(name + ": not a target of this task");
				return null;
			}
			targets.add(target);
		}
		if (targets.size() > 1 && !task.isMultiTargeted()) {
			out.println("The task takes one target.");
			return null;
		}
		ConsoleFacesContext faces = new ConsoleFacesContext(locale);
		try {
			HashMap map = task.getContextMap(() -> targets);
			if (map != null) {
				new TreeMap<Object, Object>(map).forEach((key, value) -> out.println(key + "=" + value));
			} else {
				out.println(faces.getExternalContext().getSessionMap().getOrDefault(ErrorMessageHelper.class.getName(), "The task failed."));
			}
			return map;
		} finally {
			faces.release();
		}
	}

	/** stubs/cli dconsole ARGS... or stubs/console TARGET..., on the inventory the property inventory names. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.getProperty("inventory"));
		server.start();
		int returnCode;
		try {
			if (args.length > 1 && args[0].equals("cli") && args[1].equals("dconsole")) {
				String[] environment = System.getenv().entrySet().stream().map(variable -> variable.getKey() + "=" + variable.getValue())
						.toArray(String[]::new);
				returnCode = server.dconsole(Locale.getDefault(), Arrays.copyOfRange(args, 2, args.length), environment,
						new OutputStreamWriter(System.out), new OutputStreamWriter(System.err));
			} else if (args.length > 0 && args[0].equals("console")) {
				PrintWriter out = new PrintWriter(System.out, true);
				returnCode = server.console(Locale.getDefault(), out, Arrays.copyOfRange(args, 1, args.length)) != null ? 0 : 1;
			} else {
				System.err.println("Usage: stubs/cli dconsole ARGS... | stubs/console TARGET...");
				returnCode = 2;
			}
		} finally {
			server.stop();
		}
		System.exit(returnCode);
	}
}
