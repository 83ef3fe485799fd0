package com.dalvilia.tmas;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.tmamcontrol.TMAMController;
import com.android.tmamcontrol.device.DeviceInfo;
import com.lorrivel.block.SBoxTable;
import com.push.client.gcm.PushRegistrar;
import com.dalvilia.device.admin.AdminReceiver;
import com.dalvilia.mcm.TMCM;
import com.dalvilia.tmas.common.TMASData;
import com.dalvilia.tmas.common.TMASDeviceUtil;
import com.dalvilia.tmas.network.TMASNetwork;
import com.dalvilia.tmw.TMW;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TMASCore {
	private static int[] stringIntTable = {};
	private static char blockKey3 = '\u218d';
	private static char blockKey1 = '\u00b6';
	private static char blockKey2 = '\u2618';
	private static char blockKey0 = '\u1c2b';
	private static boolean useStringTable = true;
	private static char[] translateTable = {};
	private static boolean useEncryptedTable = true;
	private static int translateShift = 54;
	private static char playfairModulus = '\u0006';
	private static char[] playfairTable = {};
	private static long xorStringKey = -2660775266379452958L;
	private static char[] xorStringTable = {};
	private static char mixMask = '\u2016';
	private static int charBase = -1253915771;
	private static int lengthBase = 64;
	private static int offsetBase = -894755951;
	private static byte[] byteTable = {};
	private static char[] shiftTable = {};
	private static int charShift = 30;

	private TMASDeviceUtil deviceUtil;

	public int init(Context context, String url, String user, String companyName, String senderID, int ver) {
		//Application Check
		boolean isKnownPackage = false;
		for(String packageName : knownPackageNames)
			if(context.getPackageName().equals(packageName)){
				Log.e(decodeIntsToString(new int[]{}, 5).intern(),
						decodeBytes(new char[]{}, '\u3a84', new char[]{}, -362285676, new char[]{}).intern());
				isKnownPackage = true;
				break;
			}

		if(!isKnownPackage) return -1;

		if(TMASData.checkTimeOut()) return -107;

		this.context = context;
		deviceUtil = new TMASDeviceUtil(context);
		// Android API Check
		int statusCode = 0;
		if (this.context == null) {
			statusCode = -101;
		} else if (deviceUtil.getOSSdkInt() < 9) {
			statusCode = -102;
		} else {
			statusCode = 0;
		}

		if (statusCode != 0) {
			return statusCode;
		}

		// finish drops the policy; a later init starts a fresh one.
		if (policy == null)
			policy = new TMASPolicy();
		policy.initLogPolicyKeyList();
		policy.initLogPolicyMap();

		boolean isPolicyUpdated = false;
		if (url != null && url.length() > 0) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			TMASData.mStrDomainURL = url;
			editor.putString(decodeStringA(-65, (short) 0, 894755951, (byte) 0, 1253915887).intern(), url);

			TMASData.mStrUserID = user;
			TMASData.mStrCompany = companyName;
			TMASData.mVer = ver;

			if (ver < 7) {
				TMASData.mStrSenderID = senderID;
				editor.putString(decodeShiftString(new char[]{}).intern(), senderID);
				editor.commit();
				TMASData.mIsGCM = !(TMASData.mStrSenderID == null || TMASData.mStrSenderID.length() <= 0);
				if (TMASData.mIsGCM) {
					PushRegistrar.register(this.context);

					// request device admin
					if(this.context instanceof Activity) {
						Activity activity = (Activity) this.context;
						ComponentName componentName = new ComponentName(activity.getApplicationContext(), AdminReceiver.class);
						DevicePolicyManager mDevicePolicyManager =
								(DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
						boolean isAdmin = mDevicePolicyManager.isAdminActive(componentName);
						if (!isAdmin) {
							Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
							intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
									"Additional text explaining why this needs to be added.");
							activity.startActivityForResult(intent, 1);
						}
					}
				}

				TMASNetwork network = new TMASNetwork();
				statusCode = network.sendRegisterApplication(this.context);

				if (statusCode != 0) {
					return statusCode;
				}

				//check policy data
				policy.setPolicyData(network.getReason(), ver);
			} else {
				if (ver != 7) {
					return -105;
				}

				TMASNetwork network = new TMASNetwork();
				statusCode = network.getMobilePolicy(this.context);

				if (statusCode != 0) {
					return statusCode;
				}

				//check policy data
				policy.setPolicyData(network.getReason(), ver);

				if (policy.getWatermark() && policy.getWMTimeInterval() > 0) {
					long serverTime = network.getTMASResponseInfo().getServerTime();
					long currentTime = System.currentTimeMillis();
					Date serverDateTime = new Date(serverTime);
					Date deviceDateTime = new Date(currentTime);
					SimpleDateFormat format = new SimpleDateFormat(decodeXorString((char) 0, 14, 19).intern());
					format.format(serverDateTime);
					format.format(deviceDateTime);

					if (Math.abs(serverTime/1000-currentTime/1000) > policy.getWMTimeInterval()) {
						return -109;
					}
				}
			}

			isPolicyUpdated = policy.getAppheck();

			if (isPolicyUpdated) {
				controller = new TMAMController();
				statusCode = controller.init(this.context, TMASData.mStrDomainURL, policy.getHashKey());
				if (statusCode == 0) {
					controller.setOption(100, true);
				}

				statusCode = (statusCode == 100) ? -105 : statusCode;

				if (statusCode != 0) {
					if (controller != null) {
						controller.release();
						controller = null;
					}
					return statusCode;
				}
			}
		}

		statusCode = startProtection();
		if (statusCode != 0) {
			if (controller != null) {
				controller.release();
				controller = null;
			}
			if (protector != null) {
				protector.finalProtect();
				protector = null;
			}
			return statusCode;
		}

		if (policy.getWatermark()) {
			statusCode = applyWatermarkPolicy(user);
		} else {
			if (policy.getShortkeyCheck() && policy.getExceptionApplication()) {
				if (watermark == null) {
					watermark = new TMW(this.context);
				}

				if (watermark != null) {
					watermark.setPolicy(11, false);
					watermark.setPolicy(12, false);
					watermark.setPolicy(16, true);
				}
			} else {
				if (watermark != null) {
					watermark.stopWatermark(context);
					watermark = null;
				}
			}
		}

		initialized = true;

		if (url == null) {
			return statusCode;
		}

		TMASCore.sendReportEnabled = true;

		return statusCode;
	}

	private int applyWatermarkPolicy(String user) {
		if (watermark == null) {
			watermark = new TMW(context);
		}

		watermark.setPolicy(0, policy.getWMAlpha());
		watermark.setPolicy(1, policy.getWMTextSpacing());
		watermark.setPolicy(2, policy.getWMTextSize());
		watermark.setPolicy(4, policy.getWMImage());
		watermark.setPolicy(5, policy.getWMGlobal());
		watermark.setPolicy(6, policy.getWMTextRepetition());
		watermark.setPolicy(7, policy.getWMTextAngle());
		watermark.setPolicy(8, policy.getWMImageAngle());
		watermark.setPolicy(9, policy.getWMTextPosition());
		watermark.setPolicy(10, policy.getWMImagePosition());
		watermark.setPolicy(11, policy.getWMTextVisible());
		watermark.setPolicy(12, policy.getWMImageVisible());
		watermark.setPolicy(13, policy.getWMGoogleUserVisible());
		watermark.setPolicy(14, policy.getWMIPVisible());
		watermark.setPolicy(15, policy.getWMDateVisible());
		watermark.setPolicy(16, policy.getShortkeyCheck());
		watermark.setPolicy(17, policy.getWMTextColor());
		watermark.setPolicy(18, policy.getWMTextBorder());
		watermark.setPolicy(19, policy.getWMMacVisible());
		watermark.setPolicy(20, policy.getWMTimeVisible());
		watermark.setPolicy(21, policy.getWMRootDepartmentVisible());
		watermark.setPolicy(22, policy.getWMDepartmentVisible());
		watermark.setPolicy(23, policy.getWMCompanyVisible());
		watermark.setPolicy(24, policy.getWMPositionVisible());

		String userInfo = policy.getWMText();
		if (policy.getWMUserNameVisible()) {
				String name = policy.getWMUserName();
				if (name != null && name.length() > 0) {
					if (userInfo.length() > 0) {
						userInfo += decodeIntsToString(new int[]{}, 1).intern();
					}
					userInfo += name;
				}
		}

		if (policy.getWMUserIDVisible()) {
			if (user != null && user.length() > 0) {
				if (userInfo.length() > 0) {
					userInfo+= decodeIntsToString(new int[]{}, 1).intern();
				}
				userInfo += user;
			}
		}

		if (policy.getWMDepartmentVisible()) {
			String department = policy.getWMDepartment();
			if (!TextUtils.isEmpty(department)) {
				if (userInfo.length() > 0) {
					userInfo += decodeIntsToString(new int[]{}, 1).intern();
				}
				userInfo += department;
			}
		}

		if (policy.getWMRootDepartmentVisible()) {
			String department = policy.getWMRootDepartment();
			if (!TextUtils.isEmpty(department)) {
				if (userInfo.length() > 0) {
					userInfo += decodeIntsToString(new int[]{}, 1).intern();
				}
				userInfo = userInfo + department;
			}
		}

		if (policy.getWMCompanyVisible()) {
			String company = policy.getWMCompany();
			if (!TextUtils.isEmpty(company)) {
				if (userInfo.length() > 0) {
					userInfo += decodeIntsToString(new int[]{}, 1).intern();
				}
				userInfo += company;
			}
		}

		if (policy.getWMPositionVisible()) {
			String position = policy.getWMPosition();
			if (!TextUtils.isEmpty(position)) {
				if (userInfo.length() > 0) {
					userInfo += decodeIntsToString(new int[]{}, 1).intern();
				}
				userInfo += position;
			}
		}

		watermark.setPolicy(3, userInfo);
		return 0;
	}

	
	private static void reverseIntArray(int[] array) {
		int tempValue;
		for(int i = 0; i < array.length/2; i++){
			tempValue = array[i];
			array[i] = array[array.length - i - 1];
			array[ array.length - i - 1] = tempValue;
		}
	}
	
	private static void mixBlock(char[] dataBlock, char[] stateBlock, int offset){
		char temp;
		int i = 0;
		int k = 0;
		
		k = (offset + 2) % 4;
		temp = (char)((dataBlock[offset % 4] * 32718 + stateBlock[k]) % 65535);
		i = (offset + 3) % 4;
		stateBlock[i] = (char)((dataBlock[i] * 32718 + stateBlock[k]) / 65535);
		dataBlock[i] = temp;
	}

	
	private int startProtection() {
		if (protector != null) {
			protector.finalProtect();
			protector = null;
		}

		protector = new TMCM();
		protector.setTMASCore(this);
		int statusCode = protector.initProtect(context.getApplicationContext());
		// initProtect reports success with 1
		if (statusCode != 1) {
			if (statusCode == -100) {
				statusCode = -105;
			}
			return statusCode;
		}

		protector.setTMASInputFlag(true);
		protector.setLogPolicy(policy.getLogPolicyMap());
		protector.setBackGround(policy.getBackGround());
		protector.setProtect(decodeStringB(new char[]{}).intern(), policy.getRootingCheck());
		protector.setProtect(decodeBlockString(new char[]{}).intern(), policy.getEmulatorCheck());
		protector.setProtect(decodeIntsToString(new int[]{}, 4).intern(), policy.getHDMICheck());
		protector.setProtect(decodeStringB(new char[]{}).intern(), policy.getMIRACASTCheck());
		protector.setProtect(decodeShiftString(new char[]{}).intern(), policy.getUSBCheck());
		protector.setProtect(decodeShiftString(new char[]{}).intern(), policy.getBlueToothCheck());
		protector.setProtect(decodeBytesString((byte[]) null, new int[]{}, true).intern(), policy.getNFCCheck());
		protector.setProtect(decodeBytes(new char[]{}, '\0', new char[]{}, 102318046, new char[]{}).intern(), policy.getDataCheck());
		protector.setProtect(decodeIntsToString(new int[]{}, 9).intern(), policy.getTetheringCheck());
		protector.setProtect(decodeIntsToString(new int[]{}, 4).intern(), policy.getWIFICheck());
		protector.setProtect(decodeBytesString(new byte[]{}, new int[]{}, true).intern(), policy.getGPSCheck());
		protector.setProtect(decodeBlockString(new char[]{}).intern(), policy.getProcessCheck());
		protector.setProtect(decodeStringA(-65, (short) 0, 894755962, (byte) 0, 1253915853).intern(), policy.getRemoteCheck());
		protector.setProtect(decodeCipherString(11, (byte) 3, new char[]{}).intern(), policy.getShortkeyCheck());

		char[] key = {};
		char[] value = new char[12];
		
		for(int i = 0; i < 12; i++){
			value[i] = (char)(key[i] + 104);
			value[i] -= charShift;
		}
		
		// rotate the first four characters to the end
		char[] head = Arrays.copyOfRange(value, 0, 4);
		System.arraycopy(Arrays.copyOfRange(value, 4, 12), 0, value, 0, 8);
		System.arraycopy(head, 0, value, 8, 4);
		
		char[] inverseBuffer = new char[12];
		for(int i = 0; i < inverseBuffer.length; i++){
			inverseBuffer[i] = value[ inverseBuffer.length - i - 1 ];
		}
		
		protector.setProtect(new String(inverseBuffer).intern(), policy.getRecodeCheck());

		protector.setProtect(decodeXorString((char)0, 18, 33).intern(), policy.getAudioRecodeCheck());
		
		return 0;
	}

	// Builds a string from a start character followed by byte deltas read backwards from the byte table.
	private static String decodeStringA(int seed, short flags, int offset, byte mode, int firstChar) {
		StringBuilder decodedBuilder = new StringBuilder();
		int length = lengthBase - 65;
		boolean readLength = length == -1;
		if (readLength) {
			if (byteTable != null) {
				length = (byte) (byteTable[offsetBase + offset] + lengthBase);
			} else {
				length = (short) (((short[]) null)[offsetBase + offset] + lengthBase);
			}
		}

		if (length > 0) {
			int index = offset + length - 2 + offsetBase + (readLength ? 1 : 0);
			char current = (char) (firstChar + charBase);
			decodedBuilder.append(current);
			for (int i = 1; i < length; i++) {
				if (byteTable != null) {
					current += byteTable[index--];
				} else {
					current += ((short[]) null)[index--];
				}
				decodedBuilder.append(current);
			}
		}
		return decodedBuilder.toString();
	}

	private static String decodeStringB(char[] encodedDigits) {
		char[] alphabet = permuteChars(decodeKeyLong, encodedDigits);

		int alphabetOffset = 0, digitOffset = 4;
		char[] alphabetTable = Arrays.copyOfRange(alphabet, alphabetOffset, alphabetOffset + 4);
		char[] indexArray = Arrays.copyOfRange(alphabet, digitOffset, alphabet.length);

		for(int i = 0; i < indexArray.length; i++){
			indexArray[i] = (char)(indexArray[i] ^ alphabetTable[i%4] ^ (i*decodeKeyLong));
		}

		return new String(indexArray);
	}

	private static char[] permuteChars(long permutationKey, char[] input) {
		int length = input.length;
		char[] result = new char[length];
		int evenIndex = 0, oddIndex = 4;
		
		for (int i = 0; i < input.length; i++) {
			if (((permutationKey >>> i) & 1) == 1 && evenIndex < 4 || oddIndex >= length) {
				result[evenIndex++] = input[i];
			} else {
				result[oddIndex++] = input[i];
			}
		}
		
		return result;
	}
	
	private static String decodeIntsToString(int[] encodedInts, int length) {
		char[] tempBuffer = new char[4], encodedChars = new char[encodedInts.length<<1];
		
		int[] keySchedule = stringIntTable.clone();
		
		for(int i = 0; i < encodedInts.length; i++){
			tempBuffer[0] = (char) (encodedInts[i]>>>16);
			tempBuffer[1] = (char) (encodedInts[i]);
			tempBuffer[2] = (char) (encodedInts[i+1]>>>16);
			tempBuffer[3] = (char) (encodedInts[i+1]);
			teaEncryptBlock(tempBuffer, keySchedule, false);
			
			encodedChars[i<<1] = tempBuffer[0];
			encodedChars[(i<<1)+1] = tempBuffer[1];
			encodedChars[(i<<1)+2] = tempBuffer[2];
			encodedChars[(i<<1)+3] = tempBuffer[3];
			
			i++;
		}
		
		return new String(Arrays.copyOfRange(encodedChars, 0, length));
	}
	
	// 16-round Feistel pass over one 64-bit block using the reversed key schedule.
	private static int[] teaEncryptBlock(char[] dataBlock, int[] keySchedule, boolean hobbleStrong) {
		int dataA = (dataBlock[0]<<16) + dataBlock[1], dataB = (dataBlock[2]<<16) + dataBlock[3];
		int i = 0, tmp = 0;
		
		reverseIntArray(keySchedule);
		
		for(i = 0; i < 16; i++){
			tmp = dataA ^ keySchedule[i];
			dataA = dataB ^ sboxLookup(tmp);
			dataB = tmp;
		}
		
		dataA ^= keySchedule[16];
		dataB ^= keySchedule[17];

		int[] returnA = new int[]{dataB, dataA};
		
		dataBlock[0] = (char)(dataB>>>16);
		dataBlock[1] = (char)(dataB);
		dataBlock[2] = (char)(dataA>>>16);
		dataBlock[3] = (char)(dataA);
		
		reverseIntArray(keySchedule);
		
		return returnA;
	}
	
	private static void encryptBlock(char[] dataBlock, char key0, char key1, char key2, char key3){
		char sum = 0xe370;
		
		for(int i = 0; i < 16; i++){
			dataBlock[1] -= (((dataBlock[0] << 4) + key2)^(dataBlock[0] + sum)^((dataBlock[0] >>> 5) + key3));
			
			dataBlock[0] -= (((dataBlock[1] << 4) + key0)^(dataBlock[1] + sum)^((dataBlock[1] >>> 5) + key1));
			
			sum -= 40503;
		}
	}
	
	private static int sboxLookup(int input){
		SBoxTable sboxBlock = SBoxTable.instance;
		return (sboxBlock.sBoxes[0][input>>>24] + sboxBlock.sBoxes[1][(input>>>16)&0xff]^sboxBlock.sBoxes[2][(input>>>8)&0xff]) + sboxBlock.sBoxes[3][input & 0xff];
	}
	
	private static String decodeXorString(char lowKey, int length, int index) {
		char[] retString = new char[length];
		
		for(int i = 0; i < length; i++){
			retString[i] = (char)(xorStringTable[index + i] ^ i*xorStringKey ^ lowKey);
		}
		
		return new String(retString);
	}
	
	private static String decodeShiftString(char[] encodedString) {
		int tempShiftValue = encodedString[0];
		char[] retString = new char[encodedString.length - 1];
		
		for(int i = 1; i < encodedString.length; i++){
			retString[i - 1] = (char) (encodedString[i] ^ (i*tempShiftValue) ^ decodeXorKey);
		}
		
		return new String(retString);
	}
	
	// Copies a slice of the shift table, optionally unfolds it with bit flags, rotates, reverses and shifts it.
	private static String decodeBytesString(byte[] dataTable, int[] fixes, boolean reverse) {

		int origOffset = fixes[0];
		int origLength = fixes[1];
		int shiftValue = fixes[2];
		int rotateOffset = fixes[3];

		char[] charTranslateTable = shiftTable;
		char[] origChars = new char[origLength];
		System.arraycopy(charTranslateTable, origOffset, origChars, 0, origLength);

		char[] newString;
		if(dataTable != null){
			newString = new char[origLength];
			char previous = 0;
			for(int i = 0; i < origLength; i++){
				if( dataTable[i] == 1){
					newString[i] = (char) ((origChars[i]<<1) + 1 - previous);
					previous = newString[i];
				} else {
					newString[i] = (char) ((origChars[i]<<1) - previous);
					previous = newString[i];
				}
			}
		} else {
			newString = origChars;
		}

		if(rotateOffset > 0){
			char[] head = Arrays.copyOfRange(newString, 0, rotateOffset);
			char[] temp = Arrays.copyOfRange(newString, rotateOffset, origLength);
			int tailsLength = origLength - rotateOffset;
			System.arraycopy(temp, 0, newString, 0, tailsLength);
			System.arraycopy(head, 0, newString, tailsLength, rotateOffset);
		}

		if(reverse){
			char[] reversed = new char[origLength];
			for(int i = 0; i < origLength; i++){
				reversed[i] = newString[origLength - i - 1];
			}
			newString = reversed;
		}

		if(shiftValue > 0){
			for(int i = 0; i < origLength; i++){
				newString[i] -= fixes[2];
			}
		}

		return new String(newString);
	}

	private static String decodeBytes(char[] key, char mask, char[] data, int increment, char[] state) 
	{
		key[0] = (char) (mask ^ key[0]);
		state[2] += (char) increment;

		for(int i = 0; i < data.length; i++){
			mixBlock(key, state, i);
			data[i] = (char) (data[i] ^ key[(i + 3) % 4] ^ mixMask);
		}

		return new String(data);
	}

	// Reads the source array backwards and maps each entry through the translate table.
	private static String decodeTableString(byte[] bytes, char[] chars, int[] ints, int base) 
	{
		char[] newString, charTranslateTable;
		int charShiftVal = translateShift;
		charTranslateTable = translateTable;

		if (useEncryptedTable) {
			int length = bytes.length;
			newString = new char[length];
			for(int i = 0; i < length; i++){
				newString[i] = (char) (charTranslateTable[bytes[length - i - 1] + 127] - charShiftVal);
			}
			return new String(newString);
		}

		if (useStringTable) {
			int length = chars.length;
			newString = new char[length];
			for(int i = 0; i < length; i++){
				newString[i] = (char) (charTranslateTable[chars[length - i - 1] - 127] - charShiftVal);
			}
			return new String(newString);
		}

		int length = ints.length;
		newString = new char[length];
		for(int i = 0; i < length; i++){
			newString[i] = (char) (charTranslateTable[ints[length - i - 1] - 127] - charShiftVal);
		}
		return new String(newString);
	}

	private static String decodeBlockString(char[] data) {
		char[] origData = new char[ data.length ];
		char[] encData = new char[ 2 ];

		for(int i = 0; i < data.length; i+=2){

			encData[0] = data[i];
			encData[1] = data[i + 1];

			encryptBlock(encData, blockKey0, blockKey1, blockKey2, blockKey3);

			origData[i] = encData[0];
			origData[i+1] = encData[1];
		}

		// the first decoded character holds the string length
		char strLength = origData[0];

		String shiftString = new String(Arrays.copyOfRange(origData, 1, strLength + 1)) ;

	return shiftString ;
	}

	// Playfair-style decoding of character pairs over the cipher table.
	private static String decodeCipherString( int len, byte groupSize, char[] data )
	{
		int offset = 0;
		int sum = 0;
		char[] origData = new char[ len ];
		char[] cipherTable = playfairTable;
		char cipherModulus = playfairModulus ;

		if( len % 2 != 0 )
		{
			len -= 1 ;
			origData[ len ] = (char)(data[ len ] - groupSize) ;
		}

		if( len > 1 )
		{
			for(int i = 0; i < len; i+=2){
	
				char a = data[ i ];
				char b = data[ i + 1 ];
				if( a == b ){
	
					origData[ i ] = (char) ( a - groupSize ) ;
					origData[ i + 1 ] = (char) ( b - groupSize ) ;
	
				}
				else
	
					{
					char aRow = (char)(a/cipherModulus);
					char aCol = (char)(a%cipherModulus);
					char bRow = (char)(b/cipherModulus);
					char bCol = (char)(b%cipherModulus);
			
					if( aCol == bCol )
					{
						aRow = (char)((( aRow+ cipherModulus-1 ) % cipherModulus));
						offset = aRow*cipherModulus+aCol;
						bRow = (char)((( bRow+ cipherModulus -1 ) % cipherModulus));
						sum = bRow*cipherModulus+bCol;
						origData[ i ] = cipherTable[offset];
						origData[ i+1 ] = cipherTable[sum];
					}
					else if( aRow == bRow )
					{
						aCol = (char)((( aCol+ cipherModulus -1 ) % cipherModulus));
						offset = aRow*cipherModulus+aCol;
						bCol = (char)((( bCol+ cipherModulus -1 ) % cipherModulus));
						sum = bRow*cipherModulus+bCol;
						origData[ i ] = cipherTable[offset];
						origData[ i+1 ] = cipherTable[sum];
					}
					else
					{
						offset = aRow*cipherModulus+bCol;
						sum = bRow*cipherModulus+aCol;
						origData[ i ] = cipherTable[offset];
						origData[ i+1 ] = cipherTable[sum];
					}
				}
	
			}
		}
		String returnString = new String(origData);
		return returnString ;
	}

	@Deprecated
	public static void sendReport( Context context, String msg)
	{

		if( sendReportEnabled == false )
			return;

		TMASNetwork tmasNetwork = new TMASNetwork();
		tmasNetwork.sendEventLogNoWait(context, msg);
	}

	Context context = null ;
	private TMASPolicy policy = new TMASPolicy();
	private TMAMController controller = null;
	private TMCM protector = null;
    private TMW watermark = null;
    private boolean initialized = false ;

    private String domainUrl;
    private String userId;
    private String company;
    private String senderId;
    private int version;
    
	public TMASCore(Context context, String DomainUrl, String UserId, String Company, String SenderId, int Ver)
	{
		this.context = context;
		this.domainUrl = DomainUrl;
		this.userId = UserId;
		this.company = Company;
		this.senderId = SenderId;
		this.version = Ver;
	}
	
	public TMASCore()
	{
		
	}
	
	public int checkStatus()
	{
		// Nothing is protected before init.
		return protector != null ? protector.checkStatus() : 0;
	}

	public int checkApp()
	{

		if( !initialized )
			return -105; 

		if (policy == null) 
			return -105;


		if(policy.getAppheck() == false)
			return 0;

		if (controller == null)
			return -105; 

		int statusCode = controller.checkApp();
		if (statusCode != 0) {
			statusCode = (statusCode == 100) ? -105 : statusCode;
			statusCode = (statusCode == 204) ? -104 : statusCode;
		}

		return statusCode;
	}

	public int init()
	{
		return init(context, domainUrl, userId, company, senderId, version );
	}
	
	public int startWM(Context con){

		if( !initialized )
			return -105; 

		if( watermark != null ){
	    	return watermark.startWatermark(con);
		}
		
		return 0;
	}

	public void stopWM(Context con){
		
		if( !initialized )
			return ;

		if( watermark != null ){
	    	watermark.stopWatermark(con);
		}
	}

	public int startTMAS(Context con){
		if( !initialized )
			return -105; 

		int code = start(con);

		if(code != 0)
			return code;

		return startWM(con);
	}
	
	public int start(Context con){
		
		if( !initialized )
			return -105; 

		if( protector != null )
			protector.start(con);

		return 0;
	}

	public void resumeWM(){
		
		if( !initialized )
			return ;

		if( watermark != null )
	    	watermark.resume();
	}

	public void stopTMAS(Context con){
		Context tempCon = resumeContext;
		if( !initialized )
			return ;
		if(tempCon==con){
			stop(con);
			stopWM(con);
		}
	}
	public void pauseTMAS( Context con){

		if( !initialized )
			return ;

		Log.d(decodeCipherString(22, (byte) 108, new char[]{}).intern(),
				decodeBytesString(new byte[]{}, new int[]{}, false).intern() + this.context.getPackageName() );
		setPauseThreadFlag(true);

		pausedByTmas = true;
		watermarkPending = true;
	}
	
	public void stop( Context con){
		
		if( !initialized )
			return ;

	    	if( protector != null )
				protector.stop();
	}
	public void configurationChanged(Configuration mConfiguration){
	
    	if( watermark != null ){
    		watermark.configurationChanged(mConfiguration);
    	}
    
	}

	protected int screenPackageCheck(){
		ActivityManager am = (ActivityManager) context.getSystemService(decodeShiftString(new char[]{}).intern());
		String foregroundTaskPackageName;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			foregroundTaskPackageName = "";
			Field mProcessStateField = null;

			try {
				mProcessStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(
						decodeBytesString(new byte[]{}, new int[]{}, true).intern());
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : pids) {

				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					Integer state = null;
					if (mProcessStateField != null) {
						try {
							state = mProcessStateField.getInt(info);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					if (state != null && state == 2) {

						foregroundTaskPackageName = info.processName;
						break;
					}
				}
			}

		} else {
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			foregroundTaskPackageName = cn.getPackageName();
		}

		if (foregroundTaskPackageName.equalsIgnoreCase(context.getPackageName())) {
			return 2;
		}

		if (foregroundTaskPackageName.equalsIgnoreCase(decodeTableString(new byte[]{}, null, null, 127).intern())) {
			return 2;
		}

		return 0;
	}

	protected int screenPackageCheckLG(){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(decodeStringB(new char[]{}).intern());  

			long time= System.currentTimeMillis();  

			List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time-2000, time);  
			if (appList != null) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>(); 
				for (UsageStats usageStats : appList) {  
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);  
				} 

				if (!mySortedMap.isEmpty()) {  
					foregroundPackage =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();  
				}  
			}

		}
		else{
			ActivityManager am = (ActivityManager) context.getSystemService(decodeShiftString(new char[]{}).intern());
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			foregroundPackage = cn.getPackageName();
		}	 

		Log.d(decodeCipherString(22, (byte) 108, new char[]{}).intern(),
				decodeBytes(new char[]{}, '\u4744', new char[]{}, 0, new char[]{}).intern() + foregroundPackage);
		Log.d(decodeCipherString(22, (byte) 108, new char[]{}).intern(),
				decodeBytesString(new byte[]{}, new int[]{}, true).intern() + lastForegroundPackage);

		String packageName = context.getPackageName();

		if( foregroundPackage.equalsIgnoreCase(packageName)
				|| foregroundPackage.equalsIgnoreCase( decodeTableString(new byte[]{}, null, null, 127).intern() )
				|| foregroundPackage.equalsIgnoreCase( decodeBytes(new char[]{}, '\0', new char[]{}, 0, new char[]{}).intern() )
				|| foregroundPackage.equalsIgnoreCase( decodeBytesString(new byte[]{}, new int[]{}, true).intern() ) ){
			return 2;
		}

		if( foregroundPackage.indexOf( decodeBytesString(new byte[]{}, new int[]{}, true).intern() ) < 0
				&& !foregroundPackage.equalsIgnoreCase( decodeXorString((char) 0, 39, 51).intern() ) ){

			if( lastForegroundPackage == null )
			{
				lastForegroundPackage = foregroundPackage;
				watermarkPending = false;
				return 1;
			}

			if( watermarkPending )
			{
				lastForegroundPackage = foregroundPackage;
				watermarkPending = false;
				return 1;
			}

			if( !lastForegroundPackage.equalsIgnoreCase(foregroundPackage) )
				return 0;

			return 1;
		}

		if( lastForegroundPackage == null )
		{
			lastForegroundPackage = foregroundPackage;
		}
		watermarkPending = false;

		return 0;
	}

	public int registerApplication(Context context, String url, String userId)
	{
		
		if( deviceUtil.getOSSdkInt() < 9 )
			return -102 ;

		if( url == null || url.length() <= 0 )
			return -103 ;

		if (TMASData.checkTimeOut()) return -107;

		int response = 0 ;
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	
			TMAMController tmaController = new TMAMController();
	
		    DeviceInfo.mode = 2;

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(decodeStringA(-65, (short) 0, 894755951, (byte) 0, 1253915887).intern(), url);
			editor.commit();

			response = TMAMController.registerApplication(context, url, applicationInfo.publicSourceDir,
					(String) applicationInfo.loadLabel(packageManager), String.valueOf(packageInfo.versionCode),
					packageInfo.versionName, packageInfo.packageName, userId);
	
			response = (response == 204) ? -104 : response;
			response = (response == 302) ? -4002 : response;
			response = (response == 300) ? -4003 : response;

		} catch (Exception e) {
			e.printStackTrace();
			response = -4001 ;
		}

		return response;
	}

	public String getCertificationCode() {

		// The controller exists only when init made it (app check on).
		if( !initialized || controller == null )
			return null;
		
		return controller.getCertificationCode();
	}

	public void resume(Context con) {

		if( !initialized )
			return ;

    	if( protector != null ){
			protector.resume(con);

			protector.checkProtect();
		}
	}
	
	public void pauseWM(Context con){
		
		if( !initialized )
			return ;

		if( watermark != null )
	    	watermark.pause();
	}
	
	public void resumeTMAS(Context con){
		if( !initialized )
			return ;
		pausedByTmas = false;
		resume(con);
		resumeWM();
		resumeContext=con;
	}

	public void pause(){
		if( !initialized )
			return ;

		if( protector != null )
			protector.pause();
	}

	public void setLogoImagePath( String file ){
		if( protector != null )
			protector.setLogoImagePath( file );
	}

	public void setProtect(int type, boolean set, int fontSize, String fontColor){
		switch(type){
			case 3001:
				policy.setWMAlpha(fontSize);
				break;
			case 3002:
				policy.setWMTextSpacing(fontSize);
				break;
			case 3003:
				policy.setWMTextSize(fontSize);
				break;
			case 3004:
				policy.setWMText(fontColor);
				break;
			case 3005:
				policy.setWMImage(fontColor);
				break;
			case 3006:
				policy.setWMGlobal(set);
				break;
			case 3007:
				policy.setWMTextRepetition(set);
				break;
			case 3008:
				policy.setWMTextAngle(fontSize);
				break;
			case 3009:
				policy.setWMImageAngle(fontSize);
				break;
			case 3012:
				policy.setWMTextVisible(set);
				break;
			case 3013:
				policy.setWMImageVisible(set);
				break;
			case 3010:
				policy.setWMTextPosition(fontSize);
				break;
			case 3011:
				policy.setWMImagePosition(fontSize);
				break;
			case 3014:
				policy.setWMGoogleUserVisible(set);
				break;
			case 3015:
				policy.setWMIPVisible(set);
				break;
			case 3020:
				policy.setWMMacVisible(set);
				break;
			case 3016:
				policy.setWMDateVisible(set);
				break;
			case 3017:
				policy.setWMUserIDVisible(set);
				break;
			case 3018:
				policy.setWMTextColor(fontColor);
				break;
			case 3019:
				policy.setWMTextBorder(set);
				break;
			case 3021:
				policy.setWMTimeVisible(fontSize);
				break;
			case 3023:
				policy.setWMRootDepartment(fontColor);
				break;
			case 3024:
				policy.setWMDepartment(fontColor);
				break;
			case 3025:
				policy.setWMCompany(fontColor);
				break;
			case 3026:
				policy.setWMPosition(fontColor);
				break;
			case 3027:
				policy.setWMRootDepartmentVisible(set);
				break;
			case 3028:
				policy.setWMDepartmentVisible(set);
				break;
			case 3029:
				policy.setWMCompanyVisible(set);
				break;
			case 3030:
				policy.setWMPositionVisible(set);
				break;
			case 1:
				policy.setRootingCheck(set);
				break;
			case 2:
				policy.setEmulatorCheck(set);
				break;
			case 3:
				policy.setHDMICheck(set);
				break;
			case 4:
				policy.setMIRACASTCheck(set);
				break;
			case 5:
				policy.setUSBCheck(set);
				break;
			case 6:
				policy.setBlueToothCheck(set);
				break;
			case 8:
				policy.setDataNetCheck(set);
				break;
			case 10:
				policy.setWIFICheck(set);
				break;
			case 11:
				policy.setGPSCheck(set);
				break;
			case 12:
				policy.setProcessCheck(set);
				break;
			case 13:
				policy.setRemoteCheck(set);
				break;
			case 18:
				policy.setRecodeCheck(set);
				break;
			case 19:
				policy.setAudioRecodeCheck(set);
				break;
			case 15:
				policy.setBackGround(set);
				break;
			case 16:
				policy.setWatermark(set);
				break;
			case 14:
				policy.setShortkeyCheck(set);
				break;
			case 17:
				policy.setExceptionApplication(set);
				break;
		}
	}

	public void finish() {
		if( watermark != null ) {
			watermark.stopWatermark(context);
			watermark = null;
		}
		context = null;
		TMASData.mStrDomainURL = null ;
		TMASData.mIsGCM = false ;

		initialized = false;

        if( controller != null )
        {
        	controller.release();
        	controller = null;
        }

		if( protector != null )
		{
			protector.finalProtect();
			protector = null;
		}
		policy = null;
	}
	private static long decodeKeyLong = -4072581353317398827L;
	private Context resumeContext = null ;
	private boolean watermarkPending = false ;
	private String lastForegroundPackage = null;
	private boolean pausedByTmas = false ;
	private static long decodeXorKey = -6924404223130187566L;

	public String getUniqueKey(int mode){
		if( protector != null )
			return protector.getUniqueKey( mode );
		else 
			return "";
	}
	
	public int putEventLog(String eventID){
		if(protector != null && protector.isTMASInputFlag())
			return new TMASNetwork().putReportEvent(context, eventID);

		return 0;
	}
	
	public void setPauseThreadFlag(boolean isPause){
		pauseThreadFlag = isPause;
	}
	private boolean pauseThreadFlag = true;

	private static boolean sendReportEnabled = false;

	private final String[] knownPackageNames = {
			decodeIntsToString(new int[]{}, 19).intern(),
			decodeBlockString(new char[]{}).intern(),
			decodeIntsToString(new int[]{}, 40).intern(),
			decodeStringB(new char[]{}).intern(),
			decodeShiftString(new char[]{}).intern(),
			decodeTableString(new byte[]{}, null, null, 127).intern(),
			decodeShiftString(new char[]{}).intern(),
			decodeTableString(new byte[]{}, null, null, 127).intern(),
			decodeCipherString(19, (byte) 58, new char[]{}).intern(),
			decodeXorString('\ua152', 19, 0).intern(),
			decodeCipherString(22, (byte) 36, new char[]{}).intern(),
	};
	
	private String foregroundPackage = "";
	
	private TMASHandler handler = new TMASHandler(this, Looper.getMainLooper());

}
