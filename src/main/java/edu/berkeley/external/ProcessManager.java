/*
 * Runs one external program per input file and tracks the run through Status. The constructor
 * fixes EXE and OPT from properties via subclass hooks, and setFile clears prior state and sets
 * the input. run launches through exec, guards the process with a shutdown hook, lets the
 * subclass's run(Process) handle its I/O and set the final status, then waits for the process to
 * exit. Temp files registered during a run are removed on the next reset and at exit.
 */
package edu.berkeley.external;

import edu.berkeley.circuitlogic.logicmapping.Value;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public abstract class ProcessManager implements Runnable {
  protected String EXE;
  protected String OPT;
  protected Status status;
  protected Value verified;
  
  private String fileName;
  private Process watched;
  private Thread killOnShutdown = null;
  private long startTime, stopTime;
  
  private ArrayList<File> filesToRemove;
  
  /**
   * The hooks run during this constructor, before any subclass constructor body, so subclass reset
   * and option code cannot rely on the subclass's own initialised fields.
   */
  protected ProcessManager(Properties props) {
    filesToRemove = new ArrayList<File>();
    
    EXE = getExecName(props);
    OPT = getExecOpts(props);
    
    resetAll();
  }
  
  @SuppressWarnings("deprecation")
  public void run() {
    assert(fileName != null);
    status = Status.RUNNING;
    startTime = System.currentTimeMillis();
    watched = exec(fileName);
    // When the default exec fails to launch, it returns null with the status already FAILED; the
    // stop time is still recorded so getExecSecs stays valid.
    if(watched == null) {
      stopTime = System.currentTimeMillis();
      return;
    }
    
    killOnShutdown = new Thread(new Runnable() {
      public void run() {
        watched.destroy();
      }
    });
    Runtime.getRuntime().addShutdownHook(killOnShutdown);
    
    try {
      run(watched);
      // Output handling that stopped on a read error leaves the run RUNNING: it failed. A killed
      // run keeps its status.
      if(running()) status = Status.FAILED;
      
      stopTime = System.currentTimeMillis();
    } finally {
      // The hook is removed after run, even one that throws, so hooks do not pile up across
      // repeated runs of one manager.
      Runtime.getRuntime().removeShutdownHook(killOnShutdown);
    }
    
    try {
      watched.waitFor();
    } catch (InterruptedException e) {
      System.out.println("External process is failing to shutdown & was interrupted... a zombie may exist");
    }
  }
  
  protected abstract String getExecName(Properties props);
  protected abstract String getExecOpts(Properties props);
  protected abstract String getExecCmd(String inputFile);
  protected abstract void run(Process externProc);
  
  protected Process exec(String fileName) {
    Process ret = null;
    try {
      ret = Runtime.getRuntime().exec(getExecCmd(fileName));
    } catch (IOException e) {
      status = Status.FAILED;
      System.err.println("Unable to lauch External Executable!");
      e.printStackTrace();
    }
    return ret;
  }
  
  public final void setFile(String fn) throws IllegalStateException {
    if(running()) throw new IllegalStateException("Cannot reset the input file of a process that is still executing.");
    assert(fn != null);
    // resetAll clears fileName, so the new name must be assigned afterwards.
    resetAll();
    fileName = fn;
  }
  
  public void kill() {
    // watched is still null between the RUNNING status and the launch.
    if(running() && watched != null) {
      watched.destroy();
      status = Status.KILLED;
    }
  }
  
  public final boolean running() {
    if(status == Status.RUNNING) return true;
    else return false;
  }
  
  /**
   * Every status after PRERUN and RUNNING (SOLVED, NO_SOLN, FAILED, KILLED) counts as completed.
   */
  public final boolean completed() {
    if(status == Status.PRERUN || status == Status.RUNNING) return false;
    else return true;
  }
  
  public final Status getStatus() {
    return status;
  }
  
  public final Process getExternProc() {
    return watched;
  }
  
  /**
   * verify must have run first; until then verified is Unknown.
   */
  public final boolean verified() {
    assert(verified != Value.Unknown);
    if(verified == Value.T) return true;
    else return false;
  }
  
  /**
   * For example, a start of 1000 ms and a stop of 3500 ms gives 2.5 seconds.
   */
  public final double getExecSecs() {
    assert(startTime >= 0);
    assert(startTime <= stopTime);
    return ((double)stopTime-(double)startTime)/1000.0;
  }
  
  protected final String getFileName() { return fileName; }
  
  /**
   * Registered files are deleted on the next setFile and, failing that, when the JVM exits.
   */
  protected void registerTempFile(File file) {
    file.deleteOnExit();
    filesToRemove.add(file);
  }
  
  protected abstract void reset();

  public abstract String inputExtension();

  public abstract void verify();
  
  /**
   * Subclass reset runs last, after the shared fields return to their PRERUN defaults.
   */
  private void resetAll() {
    if(filesToRemove != null) {
      for (File file : filesToRemove) {
        file.delete();
      }
    }
    if(filesToRemove != null && !filesToRemove.isEmpty())
      filesToRemove = new ArrayList<File>();
    
    status = Status.PRERUN;
    fileName = null;
    watched = null;
    startTime = -1;
    stopTime = -1;
    verified = Value.Unknown;
    reset();
  }
}
