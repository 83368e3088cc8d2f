// Runs the device's console (DeviceConsole) with JUnit and exits with its result: the entry
// point of the `start` script at the repository root.
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceMain {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DeviceConsole.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
