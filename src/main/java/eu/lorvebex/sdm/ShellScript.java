package eu.lorvebex.sdm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A list of shell commands run in one shell session: "su" when root is asked for, else "sh".
 * The commands are written to the shell's stdin in the order they were added, so a variable set
 * by one line is seen by the next. execute() waits for the shell (at most the timeout) and keeps
 * its exit code and its stdout and stderr as lists of lines. A non-zero exit is no exception;
 * a shell that cannot be started is one.
 */
public class ShellScript {

    private final ArrayList<String> commands = new ArrayList<String>();
    private final ArrayList<String> output = new ArrayList<String>();
    private final ArrayList<String> errors = new ArrayList<String>();
    private boolean root = false;
    private int timeout = 0;
    private int exitCode = -1;

    public void setUseRoot(boolean root) {
        this.root = root;
    }

    public void setRoot(boolean root) {
        setUseRoot(root);
    }

    public void addCommand(String command) {
        commands.add(command);
    }

    public void addLine(String command) {
        addCommand(command);
    }

    public void clearCommands() {
        commands.clear();
    }

    public void reset() {
        clearCommands();
    }

    /** Seconds to wait for the shell; 0 means SDMmain.shellDelay. */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public void execute() {
        output.clear();
        errors.clear();
        exitCode = -1;
        final Process process;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
        } catch (IOException e) {
            throw new IllegalStateException("Shell could not be started", e);
        }
        Thread out = collect(process.getInputStream(), output);
        Thread err = collect(process.getErrorStream(), errors);
        try {
            Writer stdin = new OutputStreamWriter(process.getOutputStream());
            for (String command : commands) {
                stdin.write(command + "\n");
            }
            stdin.write("exit\n");
            stdin.close();
        } catch (IOException e) {
            // the shell ended before it read everything; its output says why
        }
        try {
            long seconds = timeout > 0 ? timeout : SDMmain.shellDelay;
            if (process.waitFor(seconds, TimeUnit.SECONDS)) {
                exitCode = process.exitValue();
                out.join();
                err.join();
            } else {
                // the shell's children may still hold its output open: keep what came so far
                process.destroy();
                out.join(500);
                err.join(500);
                synchronized (errors) {
                    errors.add("Timeout after " + seconds + " s");
                }
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        execute();
    }

    public int getExitCode() {
        return exitCode;
    }

    public ArrayList<String> getOutput() {
        synchronized (output) {
            return new ArrayList<String>(output);
        }
    }

    public ArrayList<String> getErrors() {
        synchronized (errors) {
            return new ArrayList<String>(errors);
        }
    }

    public ArrayList<String> getErrorOutput() {
        return getErrors();
    }

    private static Thread collect(final InputStream stream, final ArrayList<String> lines) {
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    // stream closed with the process
                }
            }
        };
        reader.start();
        return reader;
    }
}
