/*
 * Builds one settings row per digital output held in TcpProcessAcceptedData's static arrays. Each
 * row has the output's name, a normal/pulse choice and a delay-time spinner. Changing the choice
 * or the delay sends a command through TcpSendData with that output's DOId. The delay controls are
 * shown only for pulse. Rows keep their position as the view tag and are rebuilt whenever the
 * passed-in view belongs to another position.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.beans.DoDelayTimeSpinner;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.DataConversion;

public class DoSettingAdaptor extends BaseAdapter {

	private LayoutInflater myinflater;
	/**
	 * One spinner adapter built from the DoDelayTimeSpinner list and shared by every row's
	 * spinner.
	 */
	private ArrayAdapter<DoDelayTimeSpinner> spinnerAdapter;
	/**
	 * Label strings are read once in the constructor and reused for every row.
	 */
	private String control_device;
	private String do_delaytime;
	private String do_type_normal;
	private String do_type_pulse;

	public DoSettingAdaptor(Context ctx) {
		myinflater = LayoutInflater.from(ctx);
		spinnerAdapter = new ArrayAdapter<DoDelayTimeSpinner>(ctx,
				android.R.layout.simple_spinner_item,
				DoDelayTimeSpinner.getDoDelayTimeList());
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		control_device = ctx.getString(R.string.control_device);
		do_delaytime = ctx.getString(R.string.do_delaytime);
		do_type_normal = ctx.getString(R.string.do_control_type_normal);
		do_type_pulse = ctx.getString(R.string.do_control_type_pulse);
	}

	@Override
	public int getCount() {
		// The count is read from shared static state on each call, so every DO array used below
		// must hold at least that many entries.
		return TcpProcessAcceptedData.DONumber;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * position is final so the listeners below can capture it and send commands for this row's
	 * output.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row is built and wired for its own position; a passed-in view is returned as it is
		// only when it was built for this position.
		if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
			convertView = myinflater.inflate(R.layout.do_setting_item, null);
			// The boxed position stored here is what the check above compares against when the
			// view comes back.
			convertView.setTag(position);
			System.out.println("+++++++++++++++++++++++=getView.......");
			TextView tvtitle = (TextView) convertView
					.findViewById(R.id.tv_do_setting_info);
			// The name bytes are decoded using the stored length for this output.
			String doname = DataConversion
					.UTF8ByteToString(
							TcpProcessAcceptedData.DOName[position],
							TcpProcessAcceptedData.DONameLength[position]);
			// Titles are numbered from 1, so position 0 reads as #1 followed by the name.
			tvtitle.setText("#" + (position + 1) + " " + doname);

			RadioGroup rg1 = (RadioGroup) convertView
					.findViewById(R.id.rg_do_setting_type);
			final RadioButton rbnormal = (RadioButton) convertView
					.findViewById(R.id.type_radio1);
			rbnormal.setText(do_type_normal);
			final RadioButton rbpulse = (RadioButton) convertView
					.findViewById(R.id.type_radio2);
			rbpulse.setText(do_type_pulse);
			final TextView delaytime = (TextView) convertView
					.findViewById(R.id.tv_do_setting_delaytime);
			delaytime.setText(do_delaytime + " ");

			final Spinner delaytimeValue = (Spinner) convertView
					.findViewById(R.id.ev_do_setting_delaytime);
			delaytimeValue.setAdapter(spinnerAdapter);
			// Stored delay times are 1-based against the spinner list: a stored 1 selects the
			// first entry and 3 selects the third.
			delaytimeValue
					.setSelection(TcpProcessAcceptedData.DODelayTime[position] - 1);
			delaytimeValue
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The command carries the output's DOId and the delay value of the
							// selected entry, not the spinner index.
							TcpSendData
									.sendChangeDODelayTimeCmd(
											TcpProcessAcceptedData.DOId[position],
											((DoDelayTimeSpinner) delaytimeValue
													.getSelectedItem())
													.getDelaytimeValue());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// Type 1 means normal, and every other value checks pulse; the commands below send 1
			// for normal and 2 for pulse.
			if (TcpProcessAcceptedData.DOType[position] == 1) {
				rbnormal.setChecked(true);
			} else {
				rbpulse.setChecked(true);
			}
			// For normal type the delay label and spinner are removed from layout; for pulse they
			// keep the layout's visibility.
			if (rbnormal.isChecked()) {
				delaytime.setVisibility(View.GONE);
				delaytimeValue.setVisibility(View.GONE);
			}
			// The listener is attached after the starting check is set, so that setup sends no
			// command; only a later change does.
			rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing pulse sends type 2 and shows the delay controls; any other choice
					// sends type 1 and hides them.
					if (checkedId == rbpulse.getId()) {
						TcpSendData
								.sendChangeDOTypeCmd(
										TcpProcessAcceptedData.DOId[position],
										(byte) 2);
						delaytime.setVisibility(View.VISIBLE);
						delaytimeValue.setVisibility(View.VISIBLE);
					} else {
						TcpSendData
								.sendChangeDOTypeCmd(
										TcpProcessAcceptedData.DOId[position],
										(byte) 1);
						delaytime.setVisibility(View.GONE);
						delaytimeValue.setVisibility(View.GONE);
					}
				}
			});
		}
		return convertView;
	}
}
