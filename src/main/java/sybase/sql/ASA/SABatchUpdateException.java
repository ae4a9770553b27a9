package sybase.sql.ASA;

import java.sql.SQLException;

/**
 * An exception thrown specifically when an error 
 * occurs during batch update operation. This exception 
 * is thrown by the executeBatch method. It contains all 
 * the information in a SQLException exception plus the 
 * update counts for the commands that executed successfully 
 * before the error occurred. The order of the array is 
 * the same as the order in which the commands were inserted 
 * into the batch.
 */
public class SABatchUpdateException extends SQLException {
    /**
     * Stored as given, with no copy made, so later changes to the caller's array show through
     * getUpdateCounts. It is null for the no-argument constructor.
     */
    private int[] updateCounts;
    
    /**
     * Construct a <CODE>SABatchUpdateException</CODE> object.
     *
     * @param reason The detailed message.
     * @param SQLState SQL state code.
     * @param vendorCode The error code from the database.
     * @param updateCounts An array of update counts containing one element for each 
     *                     command in the batch that executed successfully before an 
     *                     error occurred. The array is ordered according to the order in 
     *                     which commands were inserted into the batch.
     */
    public SABatchUpdateException(String reason, String SQLState, int vendorCode, int[] updateCounts) {
        super(reason, SQLState, vendorCode);
        this.updateCounts = updateCounts;
    }

    /**
     * Construct a <CODE>SABatchUpdateException</CODE> object.
     *
     * @param reason The detailed message. 
     * @param SQLState SQL state code.
     * @param updateCounts An array of update counts containing one element for each 
     *                     command in the batch that executed successfully before an 
     *                     error occurred. The array is ordered according to the order in 
     *                     which commands were inserted into the batch.
     */
    public SABatchUpdateException(String reason, String SQLState, int[] updateCounts) {
        super(reason, SQLState);
        this.updateCounts = updateCounts;
    }
    
    /**
     * Construct a <CODE>SABatchUpdateException</CODE> object.
     *
     * @param reason The detailed message. 
     * @param updateCounts An array of update counts containing one element for each 
     *                     command in the batch that executed successfully before an 
     *                     error occurred. The array is ordered according to the order in 
     *                     which commands were inserted into the batch.
     */
    public SABatchUpdateException(String reason, int[] updateCounts) {
        super(reason);
        this.updateCounts = updateCounts;
    }

    /**
     * Construct a <CODE>SABatchUpdateException</CODE> object.
     *
     * @param updateCounts An array of update counts containing one element for each 
     *                     command in the batch that executed successfully before an 
     *                     error occurred. The array is ordered according to the order in 
     *                     which commands were inserted into the batch.
     */ 
    public SABatchUpdateException(int[] updateCounts) {
        // The superclass gets no message, SQLState or vendor code here, so all of those stay null
        // or zero.
        this.updateCounts = updateCounts;
    }
    
    /**
     * Construct a <CODE>SABatchUpdateException</CODE> object.
     */
    public SABatchUpdateException() {
        this.updateCounts = null;
    }

    /**
     * Get an array of update counts containing one element for each 
     * command in the batch that executed successfully before an 
     * error occurred. The array is ordered according to the order in 
     * which commands were inserted into the batch.
     */
    public int[] getUpdateCounts() {
        // Returns the internal array itself, not a copy. The result can be null.
        return this.updateCounts;
    }
}
