/*
 * Decodes device reply frames into typed results. Each unpack method turns the raw bytes into hex
 * text and drops a fixed header: two bytes, or four for collection status. It then builds a TLV
 * list with TLVUtils and passes it to a static parse method that reads values by tag. Most parse
 * methods skip unknown tags, leave result fields at their defaults when a tag is absent, and let a
 * repeated tag overwrite the earlier one. The file transfer report is different: its bytes are
 * sliced directly, with no TLV parsing.
 */
package com.huawei.hiresearch.sensorprosdk.device;

import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectTaskStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.transfer.DataMaintFileInformation;
import com.huawei.hiresearch.sensorprosdk.datatype.transfer.FileTransferActiveReport;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.List;

public class CommandUnpacker {

    private static CommandUnpacker instance;

    private CommandUnpacker() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static CommandUnpacker getInstance() {
        if (instance == null) {
            instance = new CommandUnpacker();
        }
        return instance;
    }

    /**
     * Sizes the array by the TLV count but fills at most two slots, with tag 0x7F going to slot 0
     * and tag 0x02 to slot 1, both parsed as hex. Other tags leave zeros. For the TLVs 7F="00" and
     * 02="0010" the result is {0, 16}. A hex value larger than int makes parseInt throw
     * NumberFormatException.
     */
    public static int[] parseAckCodes(TLVFather tlvFather) {
        List<TLV> tlvList = tlvFather.tlvs;
        int codeSize = tlvList.size();
        int[] ackCodes = new int[codeSize];
        for (int i = 0; i < codeSize; i++) {
            String value = tlvList.get(i).getValue();
            switch (Integer.parseInt(tlvList.get(i).getTag(), 16)) {
                case 0x7F:
                    if (codeSize > 0) {
                        ackCodes[0] = Integer.parseInt(value, 16);
                    }
                    break;
                case 0x02:
                    if (codeSize > 1) {
                        ackCodes[1] = Integer.parseInt(value, 16);
                    }
                    break;
                default:
                    break;
            }
        }

        return ackCodes;
    }

    public List<String> unpackFileNames(byte[]data) throws Exception {
        List<String> fileNameList = new ArrayList<String>();
        LogUtils.verbose(TAG, "unGetFileName enter...");

        String commandHex = HEXUtils.byteToHex(data);
        // Drops four hex characters, the two header bytes, so that TLV parsing starts at the
        // payload.
        String dataHex = commandHex.substring(4,commandHex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(dataHex);
        String[] fileNameArray = parseFileNames(tlvFather);
        // A null array, meaning there were no TLVs or none with a value, becomes an empty list
        // rather than null.
        if(fileNameArray != null){
            for(int inx = 0; inx < fileNameArray.length; inx++){
                fileNameList.add(fileNameArray[inx]);
            }
        }
        return fileNameList;
    }

    /**
     * Decodes each non-null TLV value from hex to text and splits it on ';'. The last such TLV
     * wins, whatever its tag. For example, a value reading "a.bin;b.bin" gives {"a.bin", "b.bin"}.
     * Returns null when no TLV carries a value.
     */
    public static String[] parseFileNames(TLVFather tlvFather) {
        List<TLV> tlvList = tlvFather.tlvs;
        String[] fileNames = null;
        for (int i = 0; i < tlvList.size(); i++) {
            String tlvValue = tlvList.get(i).getValue();
            if (tlvValue != null) {
                fileNames = HEXUtils.hexToString(tlvValue).split(";");
            }
        }

        return fileNames;
    }


    public MaintenanceParameters unpackMaintenanceParameters(byte[]data) throws Exception {
        LogUtils.verbose(TAG, "unGetMaintenanceParameters enter...");

        String commandHex = HEXUtils.byteToHex(data);
        String dataHex = commandHex.substring(4,commandHex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(dataHex);

        return parseMaintenanceParameters(tlvFather);
    }


    /**
     * Maps tags 1 to 5 onto name (hex text), enabled, threshold, period and limit (hex integers).
     * Any other tag is skipped, and a missing tag leaves false, 0 or null. A null or empty list
     * returns an object holding all defaults, never null.
     */
    public static MaintenanceParameters parseMaintenanceParameters(TLVFather tlvFather) {
        MaintenanceParameters consultMaintenanceParameters = new MaintenanceParameters();


        List<TLV> tlvList = tlvFather.tlvs;
        if(tlvList != null && tlvList.size() > 0){
            for (TLV tlv: tlvList) {
                int subTag = Integer.parseInt(tlv.getTag(), 16);
                String subValue = tlv.getValue();
                switch (subTag) {
                    case 0x01:
                        consultMaintenanceParameters.setName(HEXUtils.hexToString(subValue));
                        break;
                    case 0x02:
                        // Only the value 1 enables; for example, "02" reads as disabled.
                        consultMaintenanceParameters.setEnabled(1 == Integer.parseInt(subValue, 16));
                        break;
                    case 0x03:
                        consultMaintenanceParameters.setThreshold(Integer.parseInt(subValue, 16));
                        break;
                    case 0x04:
                        consultMaintenanceParameters.setPeriod(Integer.parseInt(subValue, 16));
                        break;
                    case 0x05:
                        consultMaintenanceParameters.setLimit(Integer.parseInt(subValue, 16));
                        break;
                    default:
                        break;
                }
            }
        }
        return consultMaintenanceParameters;
    }




    public DataMaintFileInformation unpackFileInformation(byte[]data) throws Exception {
        LogUtils.verbose(TAG, "unQueryFileInformation enter...");

        String commandHex = HEXUtils.byteToHex(data);
        String dataHex = commandHex.substring(4,commandHex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(dataHex);
        //解析payload

        LogUtils.verbose(TAG, "unQueryFileInformation  support_response ");

        return parseFileInformation(tlvFather);
    }



    /**
     * Reads tag 2 as the file size and tag 3 as the CRC, both as hex longs, so "FFFFFFFF" parses
     * to 4294967295 without overflowing. All other tags are ignored.
     */
    public static DataMaintFileInformation parseFileInformation(TLVFather tlvFather) {
        DataMaintFileInformation dataMaintFileInformation = new DataMaintFileInformation();


        List<TLV> tlvList = tlvFather.tlvs;
        if(tlvList != null && tlvList.size() > 0){
            for (TLV tlv: tlvList) {
                int subTag = Integer.parseInt(tlv.getTag(), 16);
                String subValue = tlv.getValue();
                switch (subTag) {
                    case 0x02:
                        dataMaintFileInformation.setFileSize(Long.parseLong(subValue, 16));
                        break;
                    case 0x03:
                        dataMaintFileInformation.setFileCrc(Long.parseLong(subValue, 16));
                        break;
                    default:
                        break;
                }
            }
        }
        return dataMaintFileInformation;
    }


    private final static String TAG = "CommandUnpackage";


    /**
     * Byte 2 becomes the index and bytes 3 onward become the value. For {.., .., 0x81, 0x10, 0x20}
     * the index is 129 and the value is {0x10, 0x20}. Frames shorter than four bytes return a
     * report whose fields keep their defaults.
     */
    public FileTransferActiveReport unpackFileTransferReport(byte[] bytes)
    {
        LogUtils.verbose(TAG, "AckAndFileTransferActiveReport enter... data.length = " + bytes.length);
        FileTransferActiveReport activeReport = new FileTransferActiveReport();
        if (bytes.length >= 4) {
            activeReport = new FileTransferActiveReport();

            byte[] indexTemp = new byte[]{ bytes[2]};
            String hex = HEXUtils.byteToHex(indexTemp);
            int index = Integer.parseInt(hex, 16);

            // The length minus 3 is at least 1 here, because the check above guarantees four
            // bytes.
            byte[]valueParam = new byte[bytes.length-3];
            System.arraycopy(bytes,3, valueParam,0,bytes.length-3);

            LogUtils.verbose(TAG, "unApplyData ,index = " + index );

            activeReport.setIndex(index);
            activeReport.setValue(valueParam);
        }
        return activeReport;
    }


    /**
     * Errors from substring, TLV building or hex parsing propagate to the caller, which logs them.
     */
    public int[] unpackAckCodes(byte[] data) throws Exception {
        LogUtils.verbose(TAG, "Enter getAckCodeExt()");

        String commandHex = HEXUtils.byteToHex(data);
        String dataHex = commandHex.substring(4,commandHex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(dataHex);
        //解析payload
        int[] ackCodes = parseAckCodes(tlvFather);

        if (ackCodes.length > 1) {
            // 记录错误码与偏移
            LogUtils.verbose(TAG, "getAckCodeExt Error Code:" + ackCodes[0] + "  apply offset = " + ackCodes[1]);
        }

        return ackCodes;
    }







    /**
     * Drops eight hex characters, four header bytes, before TLV parsing. Only TLVException is
     * caught, and it becomes a null return. A frame shorter than four bytes, or a non-hex tag-12
     * value, throws out of this method.
     */
    public CollectTaskStatus unpackCollectTaskStatus(byte[]data) {
        String commandHex = HEXUtils.byteToHex(data);
        String dataHex = commandHex.substring(8,commandHex.length());

        try {
            TLVFather tlvFather = TLVUtils.builderTlvList(dataHex);
            return parseCollectTaskStatus(tlvFather);
        } catch (TLVException e) {
            LogUtils.error(TAG, "un package error:" + e.getMessage());
        }

        return null;
    }

    /**
     * Tags are compared as text, so "11" and "12" must match the TLVUtils output exactly. For tag
     * "11", the status text "00", "01" or "10" maps to 0, 1 or 2, and any other value leaves the
     * field untouched.
     */
    private static CollectTaskStatus parseCollectTaskStatus(TLVFather tlvFather) {
        CollectTaskStatus status = new CollectTaskStatus();

        List<TLV> tlvList = tlvFather.tlvs;
        for (int i = 0; i < tlvList.size(); i++) {
            String tag = tlvList.get(i).getTag();
            String value = tlvList.get(i).getValue();

            if (tag.equals("11")) {
                switch (value) {
                    case "00":
                        status.setSwitchStatus(0);
                        break;

                    case "01":
                        status.setSwitchStatus(1);
                        break;

                    case "10":
                        status.setSwitchStatus(2);
                        break;

                    default:
                        break;
                }
            }

            if ("12".equals(tag)) {
                // The shift binds tighter than the mask, so bit n maps to one setter in order:
                // Acc, Ppg, Gyro, Ecg, LightParam, Hr, Spo2, Wear, Rri. For example, "0103" is
                // 0x103, which sets Acc, Ppg and Rri and clears the rest.
                int sensorTypes = Integer.parseInt(value, 16);
                status.setAccCollecting(1 == (sensorTypes & 0x01));
                status.setPpgCollecting(1 == (sensorTypes >> 1 & 0X01));
                status.setGyroCollecting(1 == (sensorTypes >> 2 & 0X01));
                status.setEcgCollecting(1 == (sensorTypes >> 3 & 0x01));
                status.setLightParamCollecting(1 == (sensorTypes >> 4 & 0x01));
                status.setHrCollecting(1 == (sensorTypes >> 5 & 0x01));
                status.setSpo2Collecting(1 == (sensorTypes >> 6 & 0x01));
                status.setWearCollecting(1 == (sensorTypes >> 7 & 0x01));
                status.setRriCollecting(1 == (sensorTypes >> 8 & 0x01));
            }
        }
        return status;
    }

}
