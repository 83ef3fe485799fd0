/*
 * Holds the watermark settings (opacity, text, image, angles, 3x3 grid positions and info-line
 * flags) and forwards each change to a TMWService when one is connected; otherwise it only stores
 * the value. setPolicy and getPolicy address every setting by an integer code, and settings that
 * change the overlay text rebuild it through buildText. startWatermark checks the caller's package
 * and binds TMWService through serviceConnection, and stopWatermark unbinds it. While a date with
 * a time is shown, a TimeTextThread posts message 1 to uiHandler once a second.
 */
package com.dalvilia.tmw;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class TMWCore extends TMWData
{
    /**
     * This class only clears this flag, in stopWatermark; notifyActivityStatus calls service
     * methods whenever it is true, so it must only be true while service is non-null.
     */
    boolean serviceRunning = false;
	boolean activityNotified = false;

	
    private Intent serviceIntent = null;
    /**
     * Stays null until a connection exists; every forwarding method checks it and otherwise keeps
     * just the local field, which getPolicy then reports.
     */
    TMWService service = null;
    private Context context = null;

	String imageUri = "";
    /**
     * Kept as a fraction; setPolicy code 0 takes a percent and divides by 100, so 35 becomes 0.35.
     */
    float alpha = 0.1f;		//0~1
    int textSpacing = 50;
    float textSize = 0.3f;	//0~1
    String text = "";
    String textColor = "#FFFFFF";
    int textAngle = -45;
    int imageAngle = -45;

    /**
     * Row and column index a 3x3 grid; getPolicy encodes the pair as row*3+column.
     */
    int textColumn = 1;		//0~2
    int textRow = 1;		//0~2
    int imageColumn = 1;	//0~2
    int imageRow = 1;		//0~2

	boolean showEmail = false;
    boolean showIpAddress = false;
	boolean textVisible = true;
	boolean imageVisible = true;
	private boolean policyEnabled = false;
	boolean repetitionMode = true;

	boolean showDate = false;
	private boolean screenCapture = false;
	boolean textBorder = true;
	
	boolean showMacAddress = false;
	/**
	 * In buildText, 0 shows the date only, 1 adds hours and minutes, 2 adds seconds, and any other
	 * value falls back to the date only; only 1 and 2 start the ticking thread.
	 */
	int dateFormat = 0;

	//ExtraFlag
    private boolean extraFlagOne = false;
    private boolean extraFlagTwo = false;
    private boolean extraFlagFour = false;
    private boolean extraFlagThree = false;

    /**
     * startWatermark compares the caller's package name with each entry exactly; a name not listed
     * gets -1.
     */
    private final String[] allowedPackages = {
        "com.example.testapp",
        "com.example.vendor.mcm.sample",
        "com.example.vendor.mw.control.sample",
        "com.example.learning.MobileLearningCenter",
        "com.project.mcmtestapp",
        "com.example.telecom.mobile.utcs",
        "com.example.corp.groupware.dev",
        "com.example.corp.messenger.dev",
        "com.example.corp.hypermeeting.dev",
        "com.example.corp.groupware",
        "com.example.corp.messenger",
        "com.example.corp.hypermeeting"
    };

    private TMWServiceConnection serviceConnection = new TMWServiceConnection(this);
    UiHandler uiHandler = new UiHandler(this);

    public TMWCore(Context mContext)
    {
    	this.context = mContext;
    }


    /**
     * Looks for the interface named wlan0 (any case) and joins its bytes as two-digit uppercase
     * hex with colons, so bytes 0x0A, 0x1B give "0A:1B". Returns an empty string when there is no
     * such interface, no hardware address, or any exception.
     */
    private static String getMacAddress()
	{
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for(NetworkInterface intf : interfaces)
			{
				if(intf.getName().equalsIgnoreCase("wlan0"))
				{
					byte[] mac = intf.getHardwareAddress();
					if(mac == null)
						return "";
					
					StringBuilder buf = new StringBuilder();
					for(int idx = 0; idx < mac.length; idx++)
						buf.append(String.format("%02X:", mac[idx]));
					
					// Drops the trailing colon; the length check covers a zero-length address,
					// which would otherwise leave nothing to delete.
					if(buf.length() > 0)
						buf.deleteCharAt(buf.length() - 1);
					return buf.toString();
				}
			}
		} catch(Exception ex)
		{
		} // for now eat exceptions
		return "";
	}

	/**
	 * Rebuilds the overlay text from the current fields and pushes it; without a service the call
	 * does nothing.
	 */
	private void refreshText()
	{
		if(service != null)
		{
            String mtext = buildText(
                    text, showEmail, showIpAddress, showDate, showMacAddress, dateFormat);
            service.setText(mtext);
		}
	}

    /**
     * Every part that is added ends with a newline, and an empty text adds nothing.
     */
    final String buildText(String text, boolean showEmail, boolean showIPAddress, boolean showDate, boolean showMacAddress, int dateFormat)
	{
        // Lines are added in a fixed order: user text, email, IP, MAC, date.
        StringBuilder builder = new StringBuilder();
        if (text.length() > 0) {
            builder.append(text + "\n");
        }

		if(showEmail)
		{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			AccountManager am = AccountManager.get(this.context);
            Account[] accounts = am.getAccounts();

			// Only the first account whose name matches the email pattern is added; if none
			// matches, no line is added.
			if(accounts.length > 0)
			{
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        builder.append(account.name + "\n");
                        break;
                    }
                }
			}
		}
		
		//Ip Address
		if(showIPAddress)
		{
			// Asks for IPv4 only, so an IPv6-only device adds no line.
			String ip = getIPAddress(true);
			if(ip != null && ip.length() > 0)
			{
				builder.append(ip + "\n");
			}
		}
		
		//Mac Address
		if(showMacAddress)
		{
			String mac = getMacAddress();
			if(mac != null && mac.length() > 0)
			{
				builder.append(mac + "\n");
			}
		}
		
		//Date (yyyy-MM-dd hh:mm:ss)
		if(showDate)
		{
			long mtime = System.currentTimeMillis();
			Date mdate = new Date(mtime);
			SimpleDateFormat outputDate;
			// The default label shares case 0, so an unknown dateFormat prints the date only.
			switch(dateFormat)
			{
				case 0:
				default:
					// "hh" is the 12-hour clock with no AM/PM marker, so 14:05 prints as 02:05.
					outputDate = new SimpleDateFormat("yyyy-MM-dd");
					break;
				
				case 1:
					outputDate = new SimpleDateFormat("yyyy-MM-dd hh:mm");
					break;
				
				case 2:
					outputDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					break;
			}
			
			String strFormat = outputDate.format(mdate);
			builder.append(strFormat + "\n");
		}
		
		return builder.toString();
	}
	
	final void updateImageUri(String iUri)
	{
		// A null or empty URI is ignored and the previous image stays.
		if(iUri != null && iUri.length() > 0)
		{
			imageUri = iUri;
			if(service != null)
				service.setImageUri(iUri);
		}
	}
	
	/**
	 * Walks each interface's addresses, skipping loopback, and treats an address with no ':' as
	 * IPv4. For IPv6 it cuts the zone after '%' and uppercases, so "fe80::1%wlan0" gives
	 * "FE80::1". The first match wins; with none, or on any exception, it returns an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone index
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
	}
	
	public void configurationChanged(Configuration mconfig)
	{
		if(service != null)
			service.onConfigurationChanged(mconfig);
	}

	/**
	 * Returns a setting as text, keyed by the same codes as setPolicy. Numeric values come from
	 * the service when connected, else from the fields; fractions are scaled back to percent and
	 * truncated, so an alpha of 0.5 gives "50". Codes 21 to 24 and unknown codes return null.
	 */
	public String getPolicy(int policy)
	{
		int getValue = 0;

		switch(policy)
		{
			case 0:
				if(service != null)
					getValue = (int)(service.getAlpha() * 100.f);
				else
					getValue = (int)(alpha * 100.f);
				return String.valueOf(getValue);
				
			case 1:
				if(service != null)
					getValue = service.getTextSpacing();
				else
					getValue = textSpacing;
				return String.valueOf(getValue);
				
			case 2:
				if(service != null)
					getValue = (int)(service.getTextSize() * 100.f);
				else
					getValue = (int)(textSize * 100.f);
				return String.valueOf(getValue);
				
			case 3:
				return text;
				
			case 4:
				return String.valueOf(imageUri.toString());
			
			
			case 5:
				return String.valueOf(policyEnabled);

			case 6: {

				return String.valueOf(repetitionMode);
			}
				
			case 7:
				if(service != null)
					getValue = service.getTextAngle();
				else
					getValue = textAngle;
				return String.valueOf(getValue);
				
			case 8:
				if(service != null)
					getValue = service.getImageAngle();
				else
					getValue = imageAngle;
				return String.valueOf(getValue);
			
			// Yields 0 to 8, one less than the 1 to 9 position setPolicy accepts; the centre cell
			// gives 4.
			case 9:
				// row * 3 + column
				return String.valueOf((textRow * 3) + textColumn);
				
			case 10:
				// row * 3 + column
				return String.valueOf((imageRow * 3) + imageColumn);
			
			case 11:
				return String.valueOf(textVisible);
				
			case 12:
				return String.valueOf(imageVisible);
				
			case 13:
				return String.valueOf(showEmail);
				
			case 14:
				return String.valueOf(showIpAddress);
			
			case 15:
				return String.valueOf(showDate);
				
			case 16:
				return String.valueOf(screenCapture);

            case 17:
                return textColor;

			case 18:
				return String.valueOf(textBorder);

			case 19:
				return String.valueOf(showMacAddress);
				
			case 20:
				return String.valueOf(dateFormat);
			case 21:
			case 22:
			case 23:
			case 24:
			default:
				return null;
		}
	}
	
	public String getTextColor()
	{
		return textColor;
	}
	
	public boolean isServiceRunning()
	{
		return serviceRunning;
	}
	
	public boolean isTextBorder()
	{
		return textBorder;
	}
	
	/**
	 * Status 1 shows the watermark and 2 hides it; other values do nothing. Nothing happens while
	 * the service is not running or policyEnabled is set, but activityNotified is set to true in
	 * every case.
	 */
	public void notifyActivityStatus(int status)
	{
		if(serviceRunning && !policyEnabled)
		{
			switch(status)
			{
			case 1:
				service.showWatermark();
                // Started only for formats that include a time and only when no thread exists, so
                // repeated show events do not start a second ticker.
                if(showDate && dateFormat > 0 && dateFormat <= 2 && timeTextThread == null)
                {
                    timeTextThread = new TimeTextThread(this);
                    timeTextThread.start();
                }
				break;
				
			case 2:
				service.hideWatermark();
				// Hiding stops the ticker; setThread(false) ends its loop after the current sleep.
				if(timeTextThread != null)
				{
					timeTextThread.setThread(false);
					timeTextThread = null;
				}
				break;
			}
		}
		
		activityNotified = true;
	}
	
	/**
	 * Applies one setting by code, clamping numbers to their range, and returns 0 for every code.
	 * Cases that return directly skip the final refreshText; codes 3 and 19 to 24 break out and
	 * rebuild the text.
	 */
	public int setPolicy(int policy, boolean state, int value, String strValue)
	{
		int angleVal = 0;
		switch(policy)
		{
			case 0:
			{
				int alphaVal = value;
				if(alphaVal < 0)
					alphaVal = 0;
				else if(alphaVal > 100)
					alphaVal = 100;
				
				alpha = ((float)(alphaVal)) / 100.f;
				
				if(service != null)
					service.setAlpha(alpha);
			}
				return 0;		
			
			case 1:
			{
				// Spacing is clamped to 50..10000, so 20 becomes 50.
				int textSpacingVal = value;
				if(textSpacingVal < 50)
					textSpacingVal = 50;
				else if(textSpacingVal > 10000)
					textSpacingVal = 10000;
				
				textSpacing = textSpacingVal;
				if(service != null)
					service.setTextSpacing(textSpacing);
			}
				return 0;
			
			case 2:
			{
				int textSizeVal = value;
				if(textSizeVal < 0)
					textSizeVal = 0;
				else if(textSizeVal > 100)
					textSizeVal = 100;
				
				textSize = (float)(textSizeVal) / 100.f;
				if(service != null)
					service.setTextSize(textSize);
			}
				return 0;
				
			case 3:
				text = strValue;
				break;
			
			case 4:
				updateImageUri(strValue);
				return 0;

			case 5:
				policyEnabled = state;
				return 0;
				

			case 6: {
				repetitionMode = state;
				if(service != null) {
					service.setRepetitionMode(state);
				}
				return 0;
			}
			case 7:
				// Angles are clamped to -90..90 degrees.
				if(value < -90)
					value = -90;
				else if(value > 90)
					value = 90;

				angleVal = value;
				textAngle = value;

				// without repetition, an angled text at the top or bottom row is drawn flat
				if(repetitionMode != true && ((textRow == 0 && textAngle < 0) || (textRow == 2 && textAngle > 0))) {
					textAngle = 0;
					if(service != null) {
						service.setTextAngle(0);
					}
				}else{
					textAngle = angleVal;
					if(service != null) {
						service.setTextAngle(textAngle);
					}
				}
				return  0;
			
			case 8:
				if(value < -90)
					value = -90;
				else if(value > 90)
					value = 90;
				
				imageAngle = value;
				
				if(service != null)
					service.setImageAngle(imageAngle);
				return  0;
			
			case 9:
				// position 1~9, row-major in a 3x3 grid
				value--;
				// Converts the 1-based position to a 0-based cell: position 6 gives value 5,
				// column 2, row 1.
				int posColumn = value % 3;
				int posRow = value / 3;

				textColumn = posColumn;
				textRow = posRow;
				
				if(service != null)
					service.setTextPosition(posColumn, posRow);

				// Applies the same flattening rule as code 7 for the new row. Because textAngle is
				// overwritten with 0, moving back to the middle row does not bring back the
				// earlier angle.
				if(repetitionMode != true && ((textRow == 0 && textAngle < 0) || (textRow == 2 && textAngle > 0))) {
					textAngle = 0;
					if(service != null) {
						service.setTextAngle(0);
					}
					return  0;
				}

				// Otherwise the current angle is sent to the service unchanged.
				angleVal = textAngle;

				textAngle = angleVal;
				if(service != null) {
					service.setTextAngle(textAngle);
				}
				return  0;
				
			case 10:
				// position 1~9, row-major in a 3x3 grid
				value--;
				posColumn = value % 3;
				posRow = value / 3;

				imageColumn = posColumn;
				imageRow = posRow;
				
				if(service != null)
					service.setImagePosition(posColumn, posRow);
				return  0;
				
			case 11:
				textVisible = state;
				if(service != null)
					service.setTextVisibility(state);
				return  0;
				
			case 12:
				imageVisible = state;
				if(service != null)
					service.setImageVisibility(state);
				return  0;


			case 13:
				// Toggling an info line rebuilds the text at once.
				showEmail = state;
				refreshText();
				return 0;
				
			case 14:
				showIpAddress = state;
				refreshText();
				return  0;
			
			case 15:
				showDate = state;
				refreshText();
				return  0;
				
			case 16:
				screenCapture = state;
				return 0;

			case 17:
				// Goes through setTextColor so a connected service gets the colour too.
				textColor = strValue;
				setTextColor(textColor);
				return 0;



			case 18: //textBorder
				textBorder = state;
				setTextBorder(textBorder);
				return 0;
				
			case 19:
				// Breaks out so the text is rebuilt with or without the MAC line.
				showMacAddress = state;
				break;
				
			case 20:
				// Stored without clamping; buildText treats unknown values as date only, and the
				// ticker checks for 1 or 2.
				dateFormat = value;
				break;
				
			case 21:
				extraFlagOne = state;
				break;
				
			case 22:
				extraFlagTwo = state;
				break;
				
			case 23:
				extraFlagThree = state;
				break;
				
			case 24:
				extraFlagFour = state;
				break;

			default:
				return 0;
		}
		refreshText();
		return 0;
	}
	
	public void setTextBorder(boolean value)
	{
		textBorder = value;
		if(service != null)
			service.setTextBorder(value);
	}
	
	public void setTextColor(String value)
	{
		textColor = value;
		if(service != null)
			service.setTextColor(textColor);
	}
	
	/**
	 * Returns -1 for a caller not in allowedPackages, -1001 below API level 8, and 0 otherwise.
	 * The ticker starts before binding, and the binding uses the application context so it is not
	 * tied to the caller's component. screenCapture is passed only as a bind extra, so a later
	 * change does not reach a bound service.
	 */
	public int startWatermark(Context callerContext)
	{
        boolean isPrivileged = false;
        for(int idx = 0; idx < allowedPackages.length; idx++) {
            String mPackage = allowedPackages[idx];

            if(callerContext.getPackageName().equals(mPackage)) {
                isPrivileged = true;
                Log.e("DEBUG", "[VENDOR] package name is valid");
                break;
            }
        }

        if(!isPrivileged) {
            return -1;
        }
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return -1001;
        }

        if(showDate && dateFormat > 0 && dateFormat <= 2 && timeTextThread == null)
        {
            timeTextThread = new TimeTextThread(this);
            timeTextThread.start();
        }
		
	    if(!serviceRunning) {
	        serviceIntent = new Intent(callerContext, TMWService.class);
	        serviceIntent.putExtra("TMW_screenCapture", screenCapture);
	        callerContext.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    }
		return 0;
	}
	
	public void stopWatermark(Context callerContext)
	{
		// Unbinds only when running; the ticker is stopped either way.
		if(serviceRunning)
		{
			callerContext.getApplicationContext().unbindService(serviceConnection);
			serviceRunning = false;
		}
		
		if(timeTextThread != null)
		{
			timeTextThread.setThread(false);
			timeTextThread = null;
		}
	}

	private TimeTextThread timeTextThread;
	/**
	 * Sends empty message 1 to the core's uiHandler, then sleeps one second, until
	 * setThread(false) clears the flag. The flag is volatile so a change made on another thread is
	 * seen, and the loop ends within about a second. Every exception, interruption included, is
	 * swallowed and the loop goes on.
	 */
	public static class TimeTextThread extends Thread
	{
		private volatile boolean running = true;
		private TMWCore core = null;
		
		//Constructor
		public TimeTextThread(TMWCore tWatermarkService)
		{
			if(tWatermarkService != null)
				core = tWatermarkService;	
		}
		
		public boolean getFlag()
		{
			return running;
		}
		
		@Override
		public void run()
		{
			while(running == true)
			{
				try {
					core.uiHandler.sendEmptyMessage(1);
	                Thread.sleep(1000);
	            }
				catch (Exception e) 
				{
						
				}
			}
		}
		
		public void setThread(boolean running)
		{
			this.running = running;
		}
	}
}
