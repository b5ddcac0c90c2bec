/*
 * Turns a string of two-digit hex pairs into one character per pair; if the length is odd or a
 * pair is not hex, it returns the characters decoded up to that point.
 */
package com.ixrelor.mconnectuk.common;

public class HexDecoder {

    public String decodeHex(final String p_Data){
        String l_DecodedData = "";
        try{
            char[] p_Char = p_Data.toCharArray();
            for(int l_Index=0;l_Index < p_Char.length;l_Index +=2){

                l_DecodedData += (char) Integer.parseInt(""+p_Char[l_Index]+p_Char[l_Index+1], 16);
            }
        }catch(final Exception p_Ex){}
        return l_DecodedData;
    }
}
