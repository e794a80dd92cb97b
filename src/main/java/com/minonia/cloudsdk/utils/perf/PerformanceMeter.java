/*
 * Collects per-subtask timings for one operation. When the task ends, it appends a GLOBAL summary
 * row and one LOCAL row per subtask to a dated, semicolon-separated file on external storage.
 * Callers run onTaskStart, then onSubtaskStart/onSubtaskEnd pairs, then onTaskEnd. Finished
 * subtasks build up in _listOfMeasures, while _ongoingMeasure holds the one in progress. Every
 * public method does nothing if perf logging was off at construction.
 */
package com.minonia.cloudsdk.utils.perf;

import android.os.Environment;

import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is responsible to manage performance measures.
 *
 */
public class PerformanceMeter {
    private final static String TAG="PerformanceMeter";
    private final static String RECORD_TXT="perf_cloudsdk.txt";
    private final static String SEP=";";
    private final static String EOL = "\r\n";
    private final static String HEADER = "SCOPE" + SEP + "OPID" + SEP + "DURATION" + SEP + "SIZE" + SEP + "THROUGHPUT" + SEP + "NAME" + EOL;

    private long _stopWatchTask;
    private final String _provider;
    private final String _operationId;
    private final boolean _isEnabled;

    private List<Measure> _listOfMeasures = new ArrayList<Measure>();
    private Measure _ongoingMeasure;
    private static SimpleDateFormat sFileNameFormatter = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat sDateTimeFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    
    private final Log mLog;

    public PerformanceMeter(Log log, String provider, String operationId) {
        mLog = log;
        _provider=provider;
        _operationId=operationId;
        // The preference is read only here, so changing it later does not affect an existing
        // meter.
        _isEnabled = (((PDPreferencesImpl) CloudSDKShareObjectImpl.getInstance().getPDPreferences()).getPerfLog());
    }

    public void onTaskStart() {
        if (_isEnabled) {
            _stopWatchTask=System.currentTimeMillis();
            // Starting a fresh list drops the measures of any earlier task on this meter.
            _listOfMeasures = new ArrayList<Measure>();
        }
    }


    public void onTaskEnd() {
        if (_isEnabled) {
            // This duration spans the whole task, including gaps between subtasks, so the GLOBAL
            // throughput can be lower than a LOCAL one.
            long globalDuration = (System.currentTimeMillis() - _stopWatchTask);
            long globalSize = 0;
            String globalThroughput;
            StringBuilder log = new StringBuilder();

            for (Measure m : _listOfMeasures) {
                globalSize += m.getSize();
            }
            // For example, subtasks of 3000 and 1000 bytes in a 2000 ms task give 4000*1000/2000 =
            // 2000 bytes per second.
            globalThroughput = ( globalDuration==0 ? "0" : String.valueOf((globalSize * 1000) / globalDuration));

            log.append("GLOBAL" + SEP + _operationId + SEP + globalDuration + SEP + globalSize + SEP + globalThroughput + SEP + _provider + EOL);

            for(Measure m : _listOfMeasures) {
                log.append("LOCAL" + SEP + _operationId + SEP +  m.getDuration() + SEP + m.getSize() + SEP + m.getThroughput() + SEP + m.getTask() + EOL);
            }

            record(log.toString());

        }
    }

    private void record(String item) {
        RandomAccessFile dw = null;
        File file = null;

        Date today = new Date(System.currentTimeMillis());
        // The name is prefixed with the current day, so each calendar day writes to its own file.
        String filename = sFileNameFormatter.format(today) + "_" + RECORD_TXT;
        try {
            file = new File(Environment.getExternalStorageDirectory(), filename);
            dw = new RandomAccessFile(file, "rw");
            // The header goes only into a missing or empty file; otherwise writing starts at the
            // current end, so rows are appended.
            if (file.exists() && file.length() > 0) {
                dw.seek(file.length());
            } else {
                dw.write(HEADER.getBytes());
            }
            dw.write(item.getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // The file is closed whether or not the write failed, and write errors above are
            // dropped without logging.
            try {
                if (dw != null) {
                    dw.close();
                }
            } catch (IOException e) {
                // let it slide
            }
        }
    }

    public void onSubtaskStart() {
        if (_isEnabled)
            _ongoingMeasure=new Measure().setStart(System.currentTimeMillis());
    }

    public void onSubtaskStart(String taskId) {
        if (_isEnabled)
            _ongoingMeasure=new Measure().setStart(System.currentTimeMillis()).setTask(taskId);
    }

    /**
     * Needs an earlier onSubtaskStart, because it completes and stores _ongoingMeasure. The size
     * is the number of bytes that subtask handled.
     */
    public void onSubtaskEnd(long size) {
        if (_isEnabled)
            _listOfMeasures.add(_ongoingMeasure.setEnd(System.currentTimeMillis()).setSize(size));
    }

    /**
     * The task name given here replaces any name set at start.
     */
    public void onSubtaskEnd(String taskId,long size) {
        if (_isEnabled)
            _listOfMeasures.add(_ongoingMeasure.setTask(taskId).setEnd(System.currentTimeMillis()).setSize(size));
    }

}
