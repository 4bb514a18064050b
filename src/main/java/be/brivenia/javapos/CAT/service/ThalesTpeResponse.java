/*
 * Decodes a terminal reply from fixed byte offsets: ecr 0–1, stat 2, mnt 3–10, mode 11, dev 12–14,
 * priv 15–24, and rep from 25 up to but not including the last byte. Each getter builds a new
 * String with the platform default charset, so the array needs at least 26 bytes.
 */
package be.brivenia.javapos.CAT.service;

public class ThalesTpeResponse {

    private byte[] respons      = null;
    private int seqNr=-1;//used in case priv=" "

    public ThalesTpeResponse(byte[] buffer, int seqNr)
    {
        respons = buffer;
        this.seqNr=seqNr;
    }

    public byte[] getRespons()
    {
        return respons;
    }

    public void setRespons(byte buffer[])
    {
        respons = buffer;
    }

    public String getEcr()
    {
        return new String(respons, 0, 2);
    }

    public String getStat()
    {
        return new String(respons, 2, 1);
    }

    public String getMnt()
    {
        return new String(respons, 3, 8);
    }

    public String getMode()
    {
        return new String(respons, 11, 1);
    }

    public String getRep()
    {
        return new String(respons, 25, respons.length - 26);
    }

    public String getDev()
    {
        return new String(respons, 12, 3);
    }

    /**
     * Examples: priv "0012345678" returns all ten characters, "AB12345678" returns "12345678", and
     * a leading space returns the seqNr given to the constructor, such as "7".
     */
    public String getPriv()
    {
        // ingeval het antwoord leeg is (" "), dan geldt seqNr
        if (respons[15] == ' ') {
            return String.valueOf(seqNr);
        }
        else {
            // begint priv met "00", dan het volledige veld teruggeven
            if (respons[15] == '0' && respons[16] == '0') {
                return new String(respons,15,10);
            }

            return new String(respons,17,8);
        }
    }

    public String toString()
    {
        return "IngenicoResponse" +
               " -> ecr:" + getEcr() +
               " stat:" + getStat() +
               " mnt:" + getMnt() +
               " mode:" + getMode() +
               " rep:" + getRep() +
               " dev:" + getDev() +
               " priv:" + getPriv() +
               " seqNr:" + String.valueOf(seqNr);
    }

}
