/*
 * Reads the text file at Constant.audiofilepath, takes this phone model's TX and RX gain tag
 * values from it and shows them as positions in two spinners. On OK it writes the chosen values
 * into those tags, saves the whole text back and passes the two gains as integers to
 * ObbefenCallManagerAgent. volumevalue and volumeChange convert between spinner index 0 to 4 and
 * the gain strings "6", "3", "0", "-3" and "-6". The node names must be chosen before
 * readFileVaule runs, since it searches for them.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.utils.Constant;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lets the user pick TX and RX gain from five levels. The chosen values are written into tagged
 * text in libITRI.so and pushed to ObbefenCallManagerAgent.
 */
public class AudioParameter extends Activity implements
		View.OnClickListener {
	/**
	 * The full file text; onClick writes only this back, so it must be loaded before OK is
	 * pressed.
	 */
	private String valuestring = "";
	/**
	 * Default tag names, kept when Constant.SMP_TYPE matches none of 1 to 9.
	 */
	private String nodeNameTx = "Audio_TX_GAIN";
	private String nodeNameRx = "Audio_RX_GAIN";
	/**
	 * Replaced by localized labels in onCreate; its order must match the index mapping in
	 * volumevalue.
	 */
	private static String[] mStrings = { "Highest", "High", "Middle", "Low",
			"Lowest" };
	/**
	 * Selected spinner indexes, 0 to 4, for TX and RX.
	 */
	private int position01, position02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audiocontrols);

		mStrings = new String[] {
				getString(R.string.audio_para_setting_highest),
				getString(R.string.audio_para_setting_high),
				getString(R.string.audio_para_setting_middle),
				getString(R.string.audio_para_setting_low),
				getString(R.string.audio_para_setting_lowest) };

		// Each phone model has its own gain nodes in the config file
		if(Constant.SMP_TYPE == 1)
		{
			nodeNameTx = "Audio_TX_GAIN_HTC_DESIRE";
			nodeNameRx = "Audio_RX_GAIN_HTC_DESIRE";
		}else if(Constant.SMP_TYPE == 2)
		{
			nodeNameTx = "Audio_TX_GAIN_HTC_DESIRE_HD";
			nodeNameRx = "Audio_RX_GAIN_HTC_DESIRE_HD";
		}else if(Constant.SMP_TYPE == 3)
		{
			nodeNameTx = "Audio_TX_GAIN_SAMSUNG_GALAXY_S";
			nodeNameRx = "Audio_RX_GAIN_SAMSUNG_GALAXY_S";
		}else if(Constant.SMP_TYPE == 4)
		{
			nodeNameTx = "Audio_TX_GAIN_SAMSUNG_GALAXY_S_II";
			nodeNameRx = "Audio_RX_GAIN_SAMSUNG_GALAXY_S_II";
		}else if(Constant.SMP_TYPE == 5)
		{
			nodeNameTx = "Audio_TX_GAIN_LIFEPAD";
			nodeNameRx = "Audio_RX_GAIN_LIFEPAD";
		}else if(Constant.SMP_TYPE == 6)
		{
			nodeNameTx = "Audio_TX_GAIN_OFFICETEN";
			nodeNameRx = "Audio_RX_GAIN_OFFICETEN";
		}else if(Constant.SMP_TYPE == 7)
		{
			nodeNameTx = "Audio_TX_GAIN_ONKYO";
			nodeNameRx = "Audio_RX_GAIN_ONKYO";
		}else if(Constant.SMP_TYPE == 8)
		{
			nodeNameTx = "Audio_TX_GAIN_HTC_ONE_X";
			nodeNameRx = "Audio_RX_GAIN_HTC_ONE_X";
		}else if(Constant.SMP_TYPE == 9)
		{
			nodeNameTx = "Audio_TX_GAIN_SAMSUNG_GALAXY_S_PLUS";
			nodeNameRx = "Audio_RX_GAIN_SAMSUNG_GALAXY_S_PLUS";
		}

		final Spinner spinner01 = (Spinner) findViewById(R.id.audiospinner01);
		final Spinner spinner02 = (Spinner) findViewById(R.id.audiospinner02);
		TextView tv01 = (TextView) findViewById(R.id.audiotv01);
		TextView tv02 = (TextView) findViewById(R.id.audiotv02);
		tv01.setText(R.string.tx_gain);
		tv02.setText(R.string.rx_gain);
		Button btn01 = (Button) findViewById(R.id.audiobtn01);
		btn01.setText(R.string.dialog_ok);
		btn01.setOnClickListener(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner01.setAdapter(adapter);
		// Runs for the initial selection too, so position01 always tracks what the spinner shows.
		spinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("positon 1:" + position);
				position01 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinner02.setAdapter(adapter);
		spinner02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("positon 2:" + position);
				position02 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Loads the positions before setSelection, so the spinners open on the values from the
		// file.
		this.readFileVaule(Constant.audiofilepath);
		spinner01.setSelection(position01);
		spinner02.setSelection(position02);
	}

	@Override
	public void onClick(View v) {
			// \S* matches the old value, which has no whitespace; for position01 = 3 the TX tag
			// becomes "<Audio_TX_GAIN>-3</Audio_TX_GAIN>". When a tag is absent the text passes
			// through unchanged.
			String changevalue = valuestring.replaceFirst("<"+nodeNameTx+">\\S*</"+nodeNameTx+">","<"+nodeNameTx+">" + this.volumevalue(position01)
							+ "</"+nodeNameTx+">")
							.replaceFirst("<"+nodeNameRx+">\\S*</"+nodeNameRx+">","<"+nodeNameRx+">" + this.volumevalue(position02)
									+ "</"+nodeNameRx+">");
			try {
				// FileWriter truncates the file and writes the whole edited text.
				FileWriter fwt = new FileWriter(Constant.audiofilepath);
				fwt.write(changevalue);
				fwt.close();
			} catch (IOException e) {
			
					e.printStackTrace();
				
			}
			// Integer.valueOf always parses here, because volumevalue returns only the five
			// numeric strings.
			ObbefenCallManagerAgent.Instance().UpdateITRITXGain(Constant.SMP_TYPE, Integer.valueOf(this.volumevalue(position01)));
			ObbefenCallManagerAgent.Instance().UpdateITRIRXGain(Constant.SMP_TYPE, Integer.valueOf(this.volumevalue(position02)));
			finish();
	}

	/**
	 * Maps 0 to "6", 1 to "3", 2 to "0", 3 to "-3", and any other index to "-6".
	 */
	public String volumevalue(int i) {

		return i == 0 ? 6 + "" : i == 1 ? 3 + "" : i == 2 ? 0 + ""
				: (i == 3 ? -3 + "" : -6 + "");
	}

	private void readFileVaule(String path) {
		// Reads the whole file, so that onClick writes all of it back.
		StringBuilder text = new StringBuilder();
		// The file is read in chunks of up to 5000 characters until read returns -1.
		char[] target = new char[5000];
		int number;
		try {
			FileReader frd = new FileReader(path);
			while ((number = frd.read(target)) != -1) {
				text.append(target, 0, number);
			}
			frd.close();
			valuestring = text.toString();
			System.out.print(valuestring);
			// Takes the text after the last opening tag and before the first closing tag; for
			// "<Audio_TX_GAIN>3</Audio_TX_GAIN>" that is "3".
			String value01 = valuestring.substring(valuestring.lastIndexOf("<"+nodeNameTx+">")
					+ ("<"+nodeNameTx+">").length(), valuestring.indexOf("</"+nodeNameTx+">"));
			String value02 = valuestring.substring(valuestring.lastIndexOf("<"+nodeNameRx+">")
					+ ("<"+nodeNameRx+">").length(), valuestring.indexOf("</"+nodeNameRx+">"));
			position01 = volumeChange(value01);
			position02 = volumeChange(value02);
		
		
		} catch (FileNotFoundException e) {
			
				e.printStackTrace();
			
		} catch (IOException e) {
			
				e.printStackTrace();
			
		} catch (StringIndexOutOfBoundsException e) {
			// A file without this model's gain tags leaves the spinners on their defaults.
			e.printStackTrace();
		}
	}

	/**
	 * The inverse of volumevalue: "0" gives 2, and any unrecognized string gives 4, the lowest
	 * level.
	 */
	public int volumeChange(String s) {
		return s.equals("6") ? 0 : (s.equals("3") ? 1 : (s.equals("0") ? 2
				: (s.equals("-3") ? 3 : 4)));

	}
}
