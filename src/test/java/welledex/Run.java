package welledex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Starts a program's main in its own process, as a user does, in the folder dir.
class Run {
    static String main(File dir, String name, String... args) throws Exception {
	List<String> cmd = new ArrayList<>(Arrays.asList(
	    System.getProperty("java.home") + "/bin/java",
	    "-cp", System.getProperty("java.class.path"), "welledex." + name));
	cmd.addAll(Arrays.asList(args));
	Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	String out = new String(p.getInputStream().readAllBytes());
	p.waitFor();
	return out;
    }
}
