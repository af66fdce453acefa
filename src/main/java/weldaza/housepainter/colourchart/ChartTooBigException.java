/*
 * A checked exception whose message and string form carry a fixed prefix, and whose no-argument
 * printStackTrace writes a marker line to standard error before the trace.
 */
package weldaza.housepainter.colourchart;

public class ChartTooBigException extends Exception {
	 
	
	private static final long serialVersionUID = 1L;

	@Override
	public String getMessage() {
	      return "Chart to big:" + super.getMessage();
	}
	@Override
	public void printStackTrace() {
		System.err.println("Chart too big exception!");
		super.printStackTrace();
	}
	@Override
	public String toString(){
	      return "Chart to big:" +super.toString();
	   }
	
}
