/*
 * Binds Java to the native library etmediadec, which the static block loads when the class is
 * first initialized. The native methods form the calling side: creating and destroying a decoder,
 * adding and removing items, starting, pausing and stopping, and preparing a MediaPlayer or
 * IETMediaPlayer for a section. The four public static methods take the other direction, each
 * turning its arguments into a broadcast Intent carrying one of the action constants, so receivers
 * in the app layer learn of progress, keys, readiness and errors.
 */
package com.valvitec.etfilestream;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.fendevia.rnnative.view.player.IETMediaPlayer;

public class EtMediaDecoder {
    // constant values
    public static final String DECODER_EVENT_DOWNLOAD_PROGRESS = "action_download_progress";
    public static final String DECODER_EVENT_KEY_AVAILABLE = "action_key_available";
    public static final String DECODER_EVENT_CAN_PREPARE = "action_can_prepare";
    public static final String DECODER_EVENT_ERR_COMES = "action_error_comes";
    // decoder function caller
    public static native int create_decoder(Context ac, String strClientCode, String strDeviceID);
    public static native int destroy_decoder();
    /**
     * add_decode_items takes one lesson id, while add_decode_itemsEx takes an array of them with
     * otherwise the same parameters in the same order.
     */
    public static native int add_decode_items(String lessonIdString, String strSectionID,
                                              String strUrl, String strPathToUrl, String strOssPrefix,
                                              String strXMLConf, int nSectionIndex, String[] strMediaUrls);

    public static native int add_decode_itemsEx(String[] lessonIdStrings, String strSectionID, String strUrl, String strPathToUrl, String strOssPrefix, String strXMLConf, int i, String[] strMediaUrls);

    public static native int remove_decode_item(String lessonIdString);
    public static native String get_encrypted_string(int nDataLen, String strData);
    public static native String GetEncryptData(int nDataLen, String strData);
    public static native int pause_decoder();
    public static native int start_decoder();
    public static native int stop_decoder();
    public static native int want_to_seek();
    public static native int init_data(Context ac);
    // used for et media player
    public static native int prepare_to_decode(MediaPlayer et_player, String lessonIdString, String strSectionID);
    /**
     * Same id arguments as prepare_to_decode, but takes an IETMediaPlayer in place of an Android
     * MediaPlayer.
     */
    public static native int prepare_to_decode_v(IETMediaPlayer et_player, String lessonIdString, String strSectionID);

    public static native int set_request_other_info(String strName, String strValue);

    // broadcast callback function
    public static void progressAvailable(Context ac, String lessonIdString, int nSectionIndex,
                                          int totalProgress, int availableProgress) {
        // broadcast progress & notice app layer, update message
        Intent intent = new Intent(DECODER_EVENT_DOWNLOAD_PROGRESS);
        // Only total, available and index go into the intent; lessonIdString is not added, so
        // receivers cannot read the lesson from this broadcast.
        intent.putExtra("total", totalProgress);
        intent.putExtra("available", availableProgress);
        intent.putExtra("index", nSectionIndex);
        // The intent names no component or package, so sendBroadcast delivers it to every
        // registered receiver whose filter matches the action.
        ac.sendBroadcast(intent);
    }
    public static void keyAvailable(Context ac, String lessonIdString) {
        // broadcast key availability & notice app layer
        Intent intent = new Intent(DECODER_EVENT_KEY_AVAILABLE);
        // The lesson id travels under the key lessonId, the same key canPrepared uses.
        intent.putExtra("lessonId", lessonIdString);
        ac.sendBroadcast(intent);
    }
    public static void canPrepared(Context ac, String lessonIdString, String strSectionId) {
        // broadcast that the section can be prepared & notice app layer
        Intent intent = new Intent(DECODER_EVENT_CAN_PREPARE);
        intent.putExtra("lessonId", lessonIdString);
        // Both ids are sent, under lessonId and sectionId, so a receiver can match the section it
        // asked to prepare.
        intent.putExtra("sectionId", strSectionId);
        ac.sendBroadcast(intent);
    }

    public static void errorComes(Context ac, int nErrType, String strErrMsg) {
        // broadcast error & notice app layer
        Intent intent = new Intent(DECODER_EVENT_ERR_COMES);
        // Keys here are nErrType and errMsg, named unlike the shorter keys of the other
        // broadcasts.
        intent.putExtra("nErrType", nErrType);
        intent.putExtra("errMsg", strErrMsg);
        ac.sendBroadcast(intent);
    }

    static {
        // Runs once, on first use of the class, so the library is loaded before any native method
        // above can be called; if it cannot be loaded, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("etmediadec");
    }
}
