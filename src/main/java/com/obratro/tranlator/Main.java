/*
 * Translates text typed into the input field between two languages picked in two spinners, shows
 * the result and can speak the translated text. A click on the translate button checks the input,
 * shows a progress dialog and starts a worker thread that fills the shared transstr field and then
 * sends message 0 when the text is non-empty, or 1 when it is empty or the request threw. The
 * handler runs on the UI thread, splits transstr into the text views and arms the listen icon,
 * whose click downloads an audio file on another thread and plays it.
 */
package com.obratro.tranlator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GHView;
import com.obratro.tranlator.model.HttpDownloader;
import com.obratro.tranlator.model.googletranslator;

import java.net.URLEncoder;

/**
 * 翻译类
 */

public class Main extends Activity {	
	private Spinner e_Spinner;	
	RadioButton radio_button1;
	ImageView sing_s;
    ImageView sing_x;
	RadioButton radio_button2;
	RadioButton bmRadioButton;
	RadioButton nextPage;
	ImageView sing;
	/**
	 * Only the first entry is read, as the listen icon set after a successful translation.
	 */
	private static int[] imgs = {R.drawable.ic_listen_pressed,R.drawable.btn_zoom_normal,R.drawable.ic_starinactive_normal};
	public static boolean kaiguan=false;
    private Button switchs;
    private Button translator;
    private EditText inputWord;
    /**
     * Static and written by the click listener; the handler shows it as the heading of the result.
     */
    private static String str_wordKey = "";
	//翻译的结果
    private static String[] res = new String[2];
    private ArrayAdapter<String> adapter;
    private Spinner m_Spinner;
    private ProgressDialog pd,progressDlg;
	Intent intent;
    /**
     * Index i here pairs with index i in m_keys; both arrays hold 30 entries, and a spinner's
     * selected item id is used as that index.
     */
    private static final String[] m_Languages =
        { "中文","英语","德语","俄语","法语","日语","韩语","希腊语","泰语", "拉丁语","中文繁体","波兰语","保加利亚语","冰岛语", "波斯语", "阿拉伯语", "阿塞拜疆语", "意大利语", "西班牙语", "乌克兰语", "菲律宾语", "白俄罗斯语", "保加利亚语", "葡萄牙语", "越南语", "印地语", "印尼语", "荷兰语", "马来语", "娜威语"};
    private static final String[] m_keys = {"zh-CN","en","de","ru","fr","ja","ko","el","th", "la","zh-TW", "pl", "bg", "is", "fa", "ar", "az", "it", "es", "uk", "tl", "be", "bg", "pt", "vi", "hi", "id", "nl", "ms", "no"};
    /**
     * Counts back presses for the press-twice-to-exit rule in onKeyDown; each new translation
     * resets it to 0.
     */
    private int back = 0;
    LinearLayout testid=null;
    Context mContext;
    /**
     * Written by the worker thread in transinfomation and read by the handler after the message
     * arrives, so the message send must follow the assignment.
     */
    String transstr = "";
    TextView apptextview;
	TextView apptextv;
	TextView apptext;
	TextView thisjerry;
	TextView strname;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or the call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);       
        
       
        
        intent=new Intent();
        mContext = this;
        //获取界面元素
        findView();
        //逐字翻译
        translator.setOnClickListener(transinfo);
        //显示广告
        showad();
        
    }  
    
    
    //显示广告
    void showad()
    {
    	GHView ghView = new GHView(Main.this);
        testid.addView(ghView);
        ghView.setAdUnitId("YOUR_AD_UNIT_ID");
        ghView.startLoadAd();
    }
    
    //获取界面元素
    private void findView() {
    	sing = (ImageView)findViewById(R.id.sing);		
    	testid = (LinearLayout)findViewById(R.id.testid);
    	inputWord = (EditText)findViewById(R.id.input_word);
    	apptextview   = (TextView)findViewById(R.id.apptextview);
    	apptextv   = (TextView)findViewById(R.id.apptextv);
    	apptext   = (TextView)findViewById(R.id.apptext);
    	thisjerry   = (TextView)findViewById(R.id.thisjerry);
    	strname   = (TextView)findViewById(R.id.strname);
    	
        translator = (Button) findViewById(R.id.button1);
        
        m_Spinner = (Spinner) findViewById(R.id.Spinner1);
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,m_Languages);
        adapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
        m_Spinner.setAdapter(adapter);
        
        e_Spinner = (Spinner) findViewById(R.id.Spinner2);
        e_Spinner.setAdapter(adapter);                    
    }
    
    //显示翻译结果
    private View.OnClickListener transinfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	str_wordKey = inputWord.getText().toString();
        	// Input made only of spaces counts as empty, so no request is sent for it.
        	if(str_wordKey.trim().length() == 0){
        		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("请输入英文单词或者汉字、词")
				.setPositiveButton("我知道了", null)
				.show();
        	}
        	else {
        		back = 0;        		
        		transinfomation();
            }
        }
    };
    
    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage can touch the views that the worker thread must not.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(final Message msg) {
			super.handleMessage(msg);			
			switch (msg.what) {
			case 0:
				
				// The fields are cleared first, so a parse failure further down leaves them blank
				// instead of showing the previous result.
				strname.setText(str_wordKey);	
				apptextview.setText("");
				apptextv.setText("");
				apptext.setText("");				
				thisjerry.setText("");
				int from = (int) m_Spinner.getSelectedItemId();
				String fromid=m_keys[from];	
				
				// Keeps only the response text before the first quoted source-language code, e.g.
				// "en" when the source spinner is on 英语.
				String[] parts=transstr.split("\"" + fromid + "\"" );
				try{
					String answer=parts[0];	
					String[] sections=answer.split("\\]\\]\\,\\[\\[");
					String[] fields;					
					
					if(sections!=null){
					//sections 有数据
					fields= sections[0].replaceAll("\\[", "").replaceAll("\\]", "").split("\",\"");
					try{					
					// With no "]],[[" in the response, sections[1] throws and this inner catch skips
					// the dictionary text while the sentence fields below still get filled.
					if(sections[1]!=""){
					// Turns the dictionary part into plain text: quotes, brackets and commas go,
					// "]]],[" becomes a blank line, and each part-of-speech word gets a line break
					// after it, English ones also translated to Chinese.
					String dictionary=sections[1].replaceAll("\"", "").replaceAll("\\]\\]\\]\\,\\[", "\n\n").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", " ").replace("词组", " 词组\n").replace("感叹词", " 感叹词\n").replace("动词", " 动词\n").replace("名词", " 名词\n").replace("形容词", " 形容词\n").replace("缩写词", " 缩写词\n").replace("phrase", "短语\r\n").replace("interjection", "感叹词\r\n").replace("verb", "动词\r\n").replace("noun", "名词\r\n").replace("adjective", "形容词\r\n").replace("abbreviation", "缩写词\r\n");
					
					thisjerry.setText(dictionary);
					}
					}catch (Exception e) {
					}
					}else{
					//answer 无数据
						fields=answer.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").split(",");
					}
					// Fewer than four pieces in fields throws into the outer catch, leaving these
					// fields as the empty text set above.
					apptextview.setText(fields[0].replaceAll("\"", ""));
					apptextv.setText(fields[2].replaceAll("\"", ""));					
					apptext.setText(fields[1].replaceAll("\"", "")+" "+fields[3].replaceAll("\"", ""));
				}catch (Exception e) {
				}	
	
				
	    		// Runs after every successful translation and replaces the previous click
	    		// listener, so playback always uses the current result.
	    		sing.setImageResource(imgs[0]);
				sing.setOnClickListener(new ImageView.OnClickListener() {			
					@Override
					public void onClick(View arg0) {	
						
						// Reads the first result field, the same text that playSound downloads
						// audio for.
						String mp3Filename = apptextview.getText().toString();
						if(mp3Filename==null || mp3Filename.trim().length()==0){
							new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("没有找到该单词的发音MP3文件，不能朗读！")
							.setPositiveButton("确定", null)
							.show();
						}else{
							playSound();
						}			
					}
				});	
				break;

			default:
				Toast.makeText(Main.this, "请求严重超时,请检查你的网络设置是否通畅!", Toast.LENGTH_SHORT).show();				
				break;
			}
			// Runs for both message kinds, so the progress dialog from transinfomation closes on
			// success and on timeout.
			pd.dismiss();

			
		}
    };	
	    
    /**
	 * @Description: 翻译
	 */
    private void transinfomation() {
		pd = ProgressDialog.show(this, "加载数据", "正在翻译中.......");
		Log.i("tag", "processThread()-->"+ Thread.currentThread().getName());
    	new Thread(){
    		public void run() {    		
    			Log.i("tag", "run()-->"+ Thread.currentThread().getName());
    			
		        try {
		        	// The spinner item ids index m_keys; the source code is sent both as the
		        	// interface language and as the source language.
		        	int sourceIndex = (int) m_Spinner.getSelectedItemId();
		        	int targetIndex = (int) e_Spinner.getSelectedItemId();          
		          
		        	// Reads the input again into a local that shadows the static field, so the
		        	// request uses the field's current text.
		        	String str_wordKey = inputWord.getText().toString();	
		        	
		        	googletranslator client = new googletranslator();
		        	String url = "http://translate.google.cn/translate_a/t?client=t&text="+URLEncoder.encode(str_wordKey)+"&hl="+m_keys[sourceIndex]+"&sl="+m_keys[sourceIndex]+"&tl="+m_keys[targetIndex]+"&ie=UTF-8&oe=UTF-8&multires=1&otf=2&ssel=0&tsel=0&sc=1";
		        	transstr = client.httpGet(url);  
		        	 
		            System.out.println(transstr);  
		        } catch (Exception e) {
		            e.printStackTrace();
		            // Any failure leaves an empty string, which sends message 1 and shows the
		            // timeout toast.
		            transstr = "";
		        }
		        try {
					if (transstr.equals("")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
    	}.start();
    }
	/**
	 * @Description: 下载并且发音
	 */
    private void playSound(){        
    	   // Dismissed at the end of run whether the download or playback threw or not.
    	   progressDlg = ProgressDialog.show(mContext, 
    			   "请稍等", "正在连接...", true);
    	   new Thread(){
    		   public void run(){
    			   try {
    				   int to = (int) e_Spinner.getSelectedItemId();
		    		   String toid=m_keys[to];	
		    		   String filename = apptextview.getText().toString();	    
    				   String url;
    				   // Only the English branch turns the "+" that URLEncoder uses for spaces
    				   // into %20; other languages keep "+" and add ie=UTF-8.
    				   if(toid=="en"){
    				   String encodedName=URLEncoder.encode(filename).replace("+", "%20");
    				   url="http://translate.google.com/translate_tts?tl="+toid+"&q="+encodedName;
    				    }else{
    				     url="http://translate.google.com/translate_tts?ie=UTF-8&tl="+toid+"&q="+URLEncoder.encode(filename);
    				    }   				    
    				   // The file name is built from the translated text, so the same word reuses
    				   // its file; "a/b" becomes "a_btranslate_tts.mp3".
    				   String localName = toLocalFileName(filename)+"translate_tts.mp3";
    				   HttpDownloader httpDownloader = new HttpDownloader();
    				   // 1 means the file was just downloaded and 0 that it already exists; both
    				   // play the same path, and any other value plays nothing.
    				   int result = httpDownloader.downFile(url,"mp3/",localName);
    				    if (result == 1) {
    				     //android setDataSource有两种形式：可以指定一个明确的要播放的文件，或者是多媒体数据来源的一个URL
	    				 MediaPlayer player = new MediaPlayer();
	    				 player.setDataSource("/sdcard/mp3/"+localName);
	    				 player.prepare();// prepare用于播放同步声音媒体
	    				 // Frees the player once playback ends; it is never kept in a field.
	    				 player.setOnCompletionListener(MediaPlayer::release);
	    				 player.start();

	    				} else if (result == 0) {//文件已存在
	    					 MediaPlayer player = new MediaPlayer();
		    				 player.setDataSource("/sdcard/mp3/"+localName);
		    				 player.prepare();// prepare用于播放同步声音媒体
		    				 player.setOnCompletionListener(MediaPlayer::release);
		    				 player.start();
					  	}
    				  
    			   }
    			   catch (Exception e) {
    		   			} 
    				    // Placed after the try/catch so the dialog closes even when the download
    				    // or player setup throws.
    				    progressDlg.dismiss();      			    
    				    } 
    	   }.start();
    }
    
    //把文本转成mp3目录下的单个文件名
    private static String toLocalFileName(String text) {
    	// Replaces both slash kinds so the text cannot create subfolders under mp3/.
    	return text.replace('/', '_').replace('\\', '_');
    }			
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean value = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back++;
			// The first back press shows a hint and the second finishes the activity; a translate
			// click in between resets the count to 0.
			switch (back) {
			case 1:
				back = 1;
	    		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				break;
			case 2:
				back = 0;
	    		finish();
				break;
			}

		} else {
			// Other keys keep the default handling, while back presses are always reported as
			// handled.
			value = super.onKeyDown(keyCode, event);
		}

		return value;
	}	
}
