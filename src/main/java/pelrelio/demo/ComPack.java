/*
 * Builds and reads byte frames. DataPack wraps a payload between head, start and end bytes and
 * appends an XOR checksum from CalcCheck. RecdateParse copies fixed-offset fields of a received
 * frame into an sUpdataPro.
 */
package pelrelio.demo;

import android.util.Log;

import java.util.Arrays;

public class ComPack {
        private int posCheckCrc = 12+12;
        public static final byte PROTOCOL_HEAD1 = (byte) (0xA5 & 0xff);
        public static final byte PROTOCOL_START = 44;  // 0x2C
        public static final byte PROTOCOL_END = 42;    // 0x2A
        public static final int CRC_START = -1;

        /**
         * The caller must pass a PackedData of at least len+8 bytes and fill bytes 1 to 4 itself.
         * For len=2 the payload lands at 6–7, the end byte at 8, and the checksum of bytes 0–7 at
         * 9.
         */
        public void DataPack(byte[] ptr,int len,byte[] PackedData ) {
                byte[] dataCrc = new byte[posCheckCrc-3];

                PackedData[0] = PROTOCOL_HEAD1;

                PackedData[5] = PROTOCOL_START;

                // Logs the payload bytes.
                Log.d("ComPack", " , " + Arrays.toString(ptr));

            for( int i = 0; i < len; i++ ) {
                PackedData[6+i] = ptr[i];
            }

            for (int i = 0; i < Math.min(posCheckCrc-3, len + 5); i++) {
                dataCrc[i] = PackedData[i+1];
            }
            int crcResult = CalcCheck(PackedData, len + 6);
            Log.e("---test---", "---crc---"+crcResult);
            PackedData[6 + len] = (byte) (PROTOCOL_END & 0xff);
            PackedData[7 + len] = (byte)(crcResult&0xFF);
        }

    /**
     * Datbuf needs at least 27 bytes, since devId ends at index 26; the result is always 0.
     */
    static int RecdateParse(byte[] Datbuf, sUpdataPro UpdataPro){
        int ret = 0;
        UpdataPro.cmd = Datbuf[0+7];
        UpdataPro.type = Datbuf[1+7];
        UpdataPro.times = Datbuf[2+7];
        UpdataPro.powInfo = Datbuf[3+7];
        for (int i = 0; i < 16; i++){
            UpdataPro.devId[i] = Datbuf[4+i+7];
        }
        return ret;
    }

    // XOR checksum over the first len bytes
    public static int CalcCheck(byte[] Bytes, int len) {
        int result = Bytes[0];
        for (int i = 1; i < len; i++) {
            result = result ^ Bytes[i];
        }
        return result;
    }
}
