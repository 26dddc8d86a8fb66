/*
 * Holds the fields RecdateParse reads from a received frame, including a 16-byte devId.
 */
package pelrelio.demo;

class sUpdataPro {
    byte cmd;
    byte type;
    byte times;
    byte powInfo;
    byte[] devId = new byte[16];
}
