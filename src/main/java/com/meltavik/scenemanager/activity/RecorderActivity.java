/*
 * Records stereo 16-bit PCM at 44100 Hz from the microphone into a raw file, and can copy raw data
 * into a WAV file behind a 44-byte header. startRecording sets the volatile recording flag and
 * starts a RecorderUploadRunnable thread. saveRecording keeps reading the recorder into outputPath
 * until stopRecording clears the flag from another thread. bufferSize is set only in onCreate, so
 * the recorder and the copy buffers depend on onCreate having run first. The raw file goes under
 * /sdcard/data when that directory exists or can be created, and otherwise under the app's files
 * directory.
 */
package com.meltavik.scenemanager.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecorderActivity extends BaseActivity {

	private static int sampleRate=44100;  
	private static int channelConfig=AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat  = AudioFormat.ENCODING_PCM_16BIT;
	String storageDir=null;
	private String rawFileName="/origin.raw";
	String outputPath=null;
	String wavPath=null;

	private final String TAG=RecorderActivity.class.getSimpleName();
	static final int recordCode=201;
	private int audioSource=MediaRecorder.AudioSource.MIC;
	/**
	 * Zero until onCreate sets it from getMinBufferSize; it sizes the AudioRecord and both read
	 * buffers.
	 */
	private int bufferSize=0;
	private AudioRecord recorder=null;
	/**
	 * Volatile so that a loop on one thread sees a change to the flag made on another thread.
	 */
	private volatile boolean recording=false;
	SceneTaskManager uploader=SceneTaskManager.getInstance();
	EditText nameEdit=null;
	Button startButton;
	TextView remainTimeText;
	int remainSeconds=-1;
    
    /**
     * Writes the 44-byte RIFF header with every multi-byte field little-endian. totalDataLen is
     * the RIFF size (audio bytes plus 36), and totalAudioLen is the data chunk size. Example: 1000
     * audio bytes give 1036 in bytes 4-7 and 1000 in bytes 40-43. 44100 Hz is 0xAC44, written as
     * 0x44, 0xAC, 0, 0.
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen,  
                       long totalDataLen, long longSampleRate, int channels,  
                       long byteRate) throws IOException {// 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式，  
        // WAVE是RIFF文件结构，每一部分为一个chunk，其中有RIFF WAVE chunk，  
        // FMT Chunk，Fact chunk,Data chunk,其中Fact chunk是可以选择的   
  
        byte[] header = new byte[44];// WAV文件头为44字节  
  
        header[0] = 'R'; // RIFF  
        header[1] = 'I';  
        header[2] = 'F';  
        header[3] = 'F';  
  
        // Each field keeps only its low 32 bits; shifting and masking yields one byte at a time,
        // least significant first.
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小  
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);  
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);  
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);  
  
        header[8] = 'W';// WAVE  
        header[9] = 'A';  
        header[10] = 'V';  
        header[11] = 'E';  
        // FMT Chunk  
        header[12] = 'f'; // 'fmt '  
        header[13] = 'm';  
        header[14] = 't';  
        header[15] = ' ';// 过渡字节  
        // 数据大小  
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk  
        header[17] = 0;  
        header[18] = 0;  
        header[19] = 0;  
        // 编码方式 1为PCM编码格式  
        header[20] = 1; // format = 1  
        header[21] = 0;  
        // 通道数  
        header[22] = (byte) channels;  
        header[23] = 0;  
        // 采样率，每个通道的播放速度  
        header[24] = (byte) (longSampleRate & 0xff);  
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);  
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);  
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);  
        // 音频数据传送速率,采样率*通道数*采样深度/8  
        header[28] = (byte) (byteRate & 0xff);  
        header[29] = (byte) ((byteRate >> 8) & 0xff);  
        header[30] = (byte) ((byteRate >> 16) & 0xff);  
        header[31] = (byte) ((byteRate >> 24) & 0xff);  
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8  
        header[32] = (byte) (2 * 16 / 8);  
        header[33] = 0;  
        // 每个样本的数据位数  
        header[34] = 16;  
        header[35] = 0;  
        // Data chunk  
        header[36] = 'd'; // data  
        header[37] = 'a';  
        header[38] = 't';  
        header[39] = 'a';  
  
        header[40] = (byte) (totalAudioLen & 0xff);  
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);  
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);  
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);  
  
        out.write(header, 0, 44);  
    }  
    
    final void convertRawToWav(String rawFilePath,String wavFilePath){
        FileInputStream in = null;  
        FileOutputStream out = null;  
        long totalAudioLen = 0;  
        long totalDataLen = totalAudioLen + 36;  
        long longSampleRate = sampleRate;  
        int channels = 2;  
        // 16 * 44100 * 2 / 8 = 176400 bytes per second.
        long byteRate = 16 * sampleRate * channels / 8;  

        byte[] data = new byte[bufferSize];  
        
        try {  
            in = new FileInputStream(rawFilePath);  
            out = new FileOutputStream(wavFilePath);  
            // The length is measured before copying, so both sizes in the header describe the
            // whole raw file.
            totalAudioLen = in.getChannel().size();  
            totalDataLen = totalAudioLen + 36;  
            writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate,  
            		channels, byteRate);
            int readCount;
            // Copies in bufferSize chunks and writes only the count each read returns.
            while ((readCount = in.read(data)) != -1) {  
                out.write(data, 0, readCount);  
            }  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            try {
                if(in!=null) in.close();
                if(out!=null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
    }
    
	final void startRecording(){
		// The AudioRecord is created once and reused; it is released only in onDestroy.
		if(this.recorder==null){
			this.recorder=new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		}
		this.recorder.startRecording();
		// The flag is set before the thread starts, so the thread sees it as true from its first
		// check.
		this.recording=true;
		new Thread(new RecorderUploadRunnable(this)).start();
	}
    
	final void stopRecording(){
		if(this.recorder!=null){
			System.out.println("stopRecord");
			// The flag is cleared first so the writing loop can finish; stop then ends capture.
			recording=false;
			this.recorder.stop();
			this.showProgress("上传录音文件中...");
			// The recording thread uploads the WAV once it is written.
		}
	}   

	final File saveRecording(){
		FileOutputStream dos = null;   
		File f=null;
		byte[] pcmbuffer = new byte[bufferSize];  
		int readCount;   
		try{
			f=new File(this.outputPath);
			File parentDir=f.getParentFile();
			// The parent directory is created if missing and any older file is deleted, so each
			// recording starts from an empty file.
			if(!parentDir.exists())
				parentDir.mkdirs();
			if(f.exists())
				f.delete();
			dos=new FileOutputStream(f);
			// 录音期间持续把PCM数据写入文件
			while(recording)  
			{    
				// Blocks on the calling thread and keeps going until another thread clears
				// recording.
				readCount=this.recorder.read(pcmbuffer,0,bufferSize);  
				// Only the bytes a read returns are written; error codes (negative) are skipped.
				if(readCount > 0) {  
					dos.write(pcmbuffer, 0, readCount);  
				}  
			}  
		}catch(Exception e){   
			e.printStackTrace();
			// Any exception yields null instead of a file; the stream is still closed in finally.
			return null;
		}finally{
			if(dos!=null)
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
		}  
		return f;
	}
	
	String recordName=null;
	
	Handler handler=new RecorderHandler(this);
	
	private View.OnClickListener clickListener=new RecorderButtonListener(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Prefers the external path and falls back to the app's private files directory only when
        // the directory is missing and mkdir fails.
        File dataDir=new File("/sdcard/data");
        if(!dataDir.exists()){
	        if(dataDir.mkdir()==false)
	        	this.storageDir=this.getFilesDir().getPath();
	        else
	        	this.storageDir="/sdcard/data";
        }else
        	this.storageDir="/sdcard/data";
        
		this.outputPath=this.storageDir+this.rawFileName;

        this.setContentView(R.layout.recorder);
        this.startButton=(Button) this.findViewById(R.id.start_recorder_btn);
        this.nameEdit=(EditText) findViewById(R.id.recorder_name_tv);
        this.startButton.setOnClickListener(clickListener);
        this.remainTimeText=(TextView) this.findViewById(R.id.remain_timg_tv);
        this.findViewById(R.id.pause_recorder_btn).setOnClickListener(this.clickListener);
        
        // Computed after the views are set up; startRecording and the two copy methods depend on
        // this value.
        bufferSize=AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }
    
    protected void onDestroy() {
		if(this.recorder!=null){
			// Releasing the recorder and setting it to null frees the microphone.
			this.recorder.release();
			this.recorder=null;
		}
		super.onDestroy();
	}

	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
