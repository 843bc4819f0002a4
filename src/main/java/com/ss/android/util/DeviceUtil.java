/*
 * Reports CPU core count, highest CPU frequency and free memory by reading Linux sysfs files and
 * the ActivityManager. The core count tries the possible file, then present, then a count of cpuN
 * entries, then the JVM's processor count, and caches the result in a static field. The frequency
 * scan uses that count to visit each cpuN directory, keeping the largest readable value.
 */
package com.ss.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {

	/**
	 * -1 marks a value not yet computed; a cached value is reused only when positive.
	 */
	private static int cpuCores = -1;
	private static int cpuMaxFreqKHZ = -1;

	private DeviceUtil(){}
	
	public static int getCpuCoreNumbers() {
		if (cpuCores > 0) {
			return cpuCores;
		}
		
		int cores = getCpuCoreNumberFromFile("/sys/devices/system/cpu/possible");
		if (cores < 0) {
			cores = getCpuCoreNumberFromFile("/sys/devices/system/cpu/present");
		}
		if (cores < 0) {
			cores = getCpuCoreNumberFromCpuFiles("/sys/devices/system/cpu/");
		}
		if (cores < 0) {
			// availableProcessors returns at least 1, so the chain ends with a usable count.
			cores = Runtime.getRuntime().availableProcessors();
		}
		cpuCores = cores;
		return cores;
	}

    private static int getCpuCoreNumberFromFile(String cpuNumsFile) {
    	BufferedReader br = null;
    	try {
    		InputStream is = new FileInputStream(cpuNumsFile);
    		br = new BufferedReader(new InputStreamReader(is));
    		String line = br.readLine();
    		if (line != null) {
    			// Only the first line is parsed; a missing line or any read error gives -1 so the
    			// caller moves on to the next source.
    			return getCpuCoreNumberFromString(line);
    		}
    	} catch (Throwable t) {
    		return -1;
    	} finally {
    		if (br != null) {
	    		try {
					br.close();
				} catch (IOException e) {
				}
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * Matches a range starting at 0, so "0-7" gives 7 + 1 = 8 cores; a single "0" or a list like
     * "0-3,5" does not match and yields -1.
     */
    private final static Pattern cpu_nums_pattern = Pattern.compile("^0-([\\d]+)$");
    private static int getCpuCoreNumberFromString(String lineStr) {
    	int cpuNums = -1;
    	Matcher matcher = cpu_nums_pattern.matcher(lineStr);
    	if (matcher.matches()) {
    		String nums = matcher.group(1);
    		try {
			cpuNums = Integer.parseInt(nums) + 1;
		} catch (NumberFormatException e) {
		}
    	}
    	
    	return cpuNums;
    }

    private static int getCpuCoreNumberFromCpuFiles(String cpuFilesRootDir) {
    	try {
			File dir = new File(cpuFilesRootDir);
			File[] files = dir.listFiles(new FilenameFilter() {
				// Accepts only names like cpu0 or cpu12, leaving out entries with other text after
				// cpu, such as cpufreq.
				private final Pattern cpunums_pattern = Pattern.compile("^cpu[\\d]+$");
				@Override
				public boolean accept(File parentDir, String filename) {
					Matcher matcher = cpunums_pattern.matcher(filename);
				    return matcher.matches();
				}
			});
			if (files != null && files.length > 0) {
				return files.length;
			}
		} catch (Throwable t) {
		}
    	return -1;
    }
    
    public static int getCpuMaxFreqKHZ() {
    	if (cpuMaxFreqKHZ > 0) {
    		return cpuMaxFreqKHZ;
    	}
    	
    	int maxFreq = -1;
    	int cores = getCpuCoreNumbers();
    	// Visits cpu0 to cpu(cores-1); a file that is missing or unparsable contributes -1 and so
    	// never raises the maximum.
    	for (int i = 0; i < cores; i++) {
    		String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
    		
    		BufferedReader br = null;
        	try {
        		br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        		String line = br.readLine();
        		if (line != null) {
        			int freq = -1;
        			try {
						freq = Integer.parseInt(line);
					} catch (NumberFormatException e) {
					}
        			maxFreq = Math.max(maxFreq, freq);
        		}
        	} catch (Throwable t) {
        	} finally {
	    		if (br != null) {
		    		try {
						br.close();
					} catch (IOException e) {
					}
	    		}
        	}
		}
    	
    	// If no file could be read, this stores -1, and the > 0 check above makes the next call
    	// scan again.
    	cpuMaxFreqKHZ = maxFreq;
    	return maxFreq;
    }

	/**
	 * 获取剩余内存信息
	 *
	 * @param context 启动Context
	 * @return first为剩余内存(字节), second为是否处于低内存状态
	 */
	public static Pair<Long, Boolean> getMemoryMsg(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Fills mi in place; availMem is in bytes and lowMemory is the system's low-memory flag.
		am.getMemoryInfo(mi);
		return Pair.create(mi.availMem, mi.lowMemory);
	}
}
