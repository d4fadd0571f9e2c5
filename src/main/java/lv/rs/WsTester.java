package lv.rs;

/**
 * Simple web service tester which runs in for loop and calls web service
 * methods
 * 
 */
public class WsTester implements Runnable {

    private int passwordCount;
    private PassGenWs passwordGeneratorWebService;

    /**
     * WebService tester
     * 
     * @param passwordGeneratorWebService
     *            webservice interface class
     * @param passwordCount
     *            number of password to generate in for loop
     */
    public WsTester(PassGenWs passwordGeneratorWebService, int passwordCount) {
	this.passwordGeneratorWebService = passwordGeneratorWebService;
	this.passwordCount = passwordCount;
    }

    /**
     * The output is prefixed with \r so progress redraws on one console line; parallel runners
     * overwrite each other's line.
     */
    @Override
    public void run() {
	try {
	    // If interrupted, the runner only prints the trace and still runs the loop.
	    Thread.sleep(50);
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
	// The loop bound is inclusive, so the runner makes passwordCount + 1 calls (20001 for 20000).
	for (int i = 0; i <= this.passwordCount; i++) {
	    StringBuilder progressLine = new StringBuilder();
	    progressLine.append("\r");
	    progressLine.append("Running: ");
	    progressLine.append(i);
	    progressLine.append("/");
	    progressLine.append(this.passwordCount);
	    progressLine.append(" ");
	    progressLine.append(this.passwordGeneratorWebService.generatPass());
	    System.out.print(progressLine.toString());
	}
	System.out.println("\nCompleted!");
    }

}
