/*
 * Writes a transaction enquiry result to a CSV file in the app's cache folder and opens it in an
 * outside viewer app. export stores the context in the static appContext, then calls writeCsv,
 * which builds the file and records its name and path in the static csvFileName and csvFilePath.
 * openCsvViewer then reads that path back and shares the file through a FileProvider URI.
 * openCsvViewer therefore needs an earlier writeCsv; called alone it uses the last path written,
 * or shows the toast if no path was ever set.
 */
package com.ixrelor.mconnectuk.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class CsvStatementExporter {
    static Context appContext;
    static String csvFileName;
    static String csvFilePath;

    /**
     * Any failure (missing TDTLS or CUST_INFO, a missing field, an I/O error) is rethrown
     * unchecked, so the caller does not open the viewer; a partial or empty file may remain.
     */
    private static void writeCsv(JSONObject p_ResultMap) {
        BufferedWriter l_Writer = null;
        try {

            JSONArray l_TxnDetails = (JSONArray) p_ResultMap.get("TDTLS");
            JSONObject l_CUST_INFO = (JSONObject)p_ResultMap.get("CUST_INFO");
            final String l_AccNo = l_CUST_INFO.get("ACNT_NUMBER").toString();
            String l_FromDate = "";
            String l_UptoDate = "";
            if(l_CUST_INFO.containsKey("FROM_DATE") ){
                l_FromDate = l_CUST_INFO.get("FROM_DATE").toString();
            }
            if(l_CUST_INFO.containsKey("UPTO_DATE") ){
                l_UptoDate =  l_CUST_INFO.get("UPTO_DATE").toString();
            }

            // Files go under the app cache in a "csv" subfolder; mkdirs returns false when the
            // folder already exists, and that result is not checked.
            File l_Dir = new File(appContext.getCacheDir(), "csv");
            l_Dir.mkdirs();
            // Append the current time (in milliseconds since start of epoch) so every export gets a unique file name
            csvFileName = l_AccNo + "_" + System.currentTimeMillis() + ".csv";
            // The full path is kept in a static field so openCsvViewer can find the same file
            // after this method returns.
            csvFilePath = l_Dir.toString() + "/" +csvFileName;
            File l_CsvFile = new File(csvFilePath);
            if(!l_CsvFile.exists())
                l_CsvFile.createNewFile();
            FileWriter fstream = new FileWriter(l_CsvFile);
            l_Writer = new BufferedWriter(fstream);
            //Headers / Account Info
            l_Writer.write("Transaction Details");
            l_Writer.newLine();
            l_Writer.write("Account : " + l_AccNo);
            l_Writer.newLine();
            l_Writer.write("From : " + l_FromDate);
            l_Writer.newLine();
            l_Writer.write("To : " + l_UptoDate);
            l_Writer.newLine();
            l_Writer.newLine();

            //Column Headers
            l_Writer.write("Date,Description,Amount,Type");
            l_Writer.newLine();

            //Write Data
            for (Object l_Item : l_TxnDetails) {
                final JSONObject l_Map = (JSONObject) l_Item;
                final String l_TxnDate = l_Map.get("TD").toString();
                final String l_Narration = l_Map.get("TN").toString();
                final String l_Amount = l_Map.get("TA").toString();
                final String l_CreditDebit = l_Map.get("TT").toString();

                // Narration and amount lose their commas so each row keeps exactly four columns;
                // for example TN "ATM,CASH" and TA "1,250.00" become ATMCASH and 1250.00, while TD
                // and TT are written as given.
                l_Writer.write(l_TxnDate + "," + stripCommas(l_Narration) + "," + stripCommas(l_Amount) + "," + l_CreditDebit);
                l_Writer.newLine();
            }

            //Mark the end of statement
            l_Writer.write(END_MARKER);
            l_Writer.newLine();

        } catch(final Exception p_Ex) {
            throw new RuntimeException(p_Ex);
        }finally{
            // Closing in finally flushes the buffered rows and releases the file even when a row
            // fails; an error on close is ignored.
            if(l_Writer != null)
                try{
                    l_Writer.close();
                }catch (final Exception e){

                }
        }

    }

    /**
     * Written as the last line after every transaction row, so a file that ends without it stopped
     * partway through.
     */
    static String END_MARKER = "=========== End of Statement ===========";
    /**
     * Method to initiate the export.
     * @param p_AppCxt Application context
     * @param p_ResultMap Result of transaction enquiry.
     */

    public static void export(Context p_AppCxt, JSONObject p_ResultMap) {
            // Set before anything else so writeCsv and openCsvViewer, which read the static field,
            // use this caller's context.
            appContext = p_AppCxt;
        try {
            //Initialise
            final ArrayList<ContentValues> l_TransList = new ArrayList<ContentValues>();

            final JSONArray l_TxnDetails = (JSONArray) p_ResultMap.get("TDTLS");
            final JSONObject l_CUST_INFO = (JSONObject)p_ResultMap.get("CUST_INFO");
            // The order matters: writeCsv sets csvFilePath, which openCsvViewer reads. Any failure
            // is swallowed here, so the caller gets no error and no viewer opens.
            writeCsv(p_ResultMap);
            openCsvViewer();

        } catch (final Exception p_Ex) {
        }
    }
    //Strip embedded commas in the data
    private static String stripCommas(final String p_Data) {return p_Data.replaceAll("\\,","");}


    public static void openCsvViewer(){
        try {
            File l_WriteFile = new File(csvFilePath);
            // If the FileProvider authority does not cover the file, this throws and the catch
            // below shows the toast instead.
            final Uri l_MyFileUri = FileProvider.getUriForFile(appContext, "com.ixrelor.mconnect.fileprovider", l_WriteFile);
            if(l_MyFileUri != null){
                final Intent l_Intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any earlier flags, so the read grant comes first and NEW_TASK
                // is added after it; NEW_TASK lets a non-activity context start the viewer.
                l_Intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                l_Intent.setDataAndType(l_MyFileUri, "text/csv");
                l_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(l_Intent);
            }else{
                Toast.makeText(appContext, "CSV file viewer app not found", Toast.LENGTH_SHORT).show();;
            }
        }catch (Exception e){
            Toast.makeText(appContext, "CSV file viewer app not found", Toast.LENGTH_SHORT).show();;
        }
    }

}
