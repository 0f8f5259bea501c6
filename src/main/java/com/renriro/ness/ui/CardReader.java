/*
 * Shows the control box's access cards and lets the user add and edit them, with each request
 * answered by broadcast. bind sends a card query, and the receiver fills the list from
 * TcpProcessAcceptedData.cardList when the reply arrives. The add and cancel buttons send the
 * start or stop command. Tapping a card opens a dialog that sends an edit command. Replies only
 * reach the page while registerReceiver's receiver is registered, so registerReceiver must run
 * before bind, and unregisterReceiver must be paired with it. The status line shows a waiting text
 * until the matching reply replaces or clears it.
 */
package com.renriro.ness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.adapter.CardReaderAdapter;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.beans.CardReaderInfo;
import com.renriro.ness.network.TcpProcessAcceptedData;

/**
 * The access-card page of the settings: the box's cards, adding cards at the reader (started and
 * stopped here, the cards held to the reader meanwhile join the box's list), and editing a card's
 * name, type and status.
 */
public class CardReader extends SubContent implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Sent in the add-card command and compared with TcpProcessAcceptedData.addCardState to tell
	 * whether the reply reports adding as started.
	 */
	public static final byte ADD_CARD_START = 1;
	public static final byte ADD_CARD_STOP = 2;

	private ListView mCardList;
	private TextView mStatus;
	private BroadcastReceiver mReceiver;

	/**
	 * The cancel button has no branch of its own; onClick treats every view other than the add
	 * button as cancel.
	 */
	public CardReader(Context context, View view) {
		super(context, view);
		mCardList = (ListView) view.findViewById(R.id.lv_card_reader_card_list);
		mStatus = (TextView) view.findViewById(R.id.tv_card_reader_status);
		mCardList.setOnItemClickListener(this);
		view.findViewById(R.id.iv_card_reader_add_card).setOnClickListener(this);
		view.findViewById(R.id.iv_card_reader_cancel_add_card).setOnClickListener(this);
	}

	@Override
	public void bind() {
		// This waiting text stays until the receiver clears it on the list reply or on a failed
		// result.
		mStatus.setText(R.string.card_reader_waiting_query);
		TcpSendData.sendQueryCardCmd();
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view sends ADD_CARD_STOP, so a new clickable view wired to this
		// listener would stop adding.
		if (v.getId() == R.id.iv_card_reader_add_card) {
			mStatus.setText(R.string.card_reader_waiting_start);
			TcpSendData.sendAddCardCmd(ADD_CARD_START);
		} else {
			mStatus.setText(R.string.card_reader_waiting_stop);
			TcpSendData.sendAddCardCmd(ADD_CARD_STOP);
		}
	}

	/** Edits the tapped card in a dialog and sends the change to the box. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CardReaderInfo card = (CardReaderInfo) parent.getItemAtPosition(position);
		View form = LayoutInflater.from(mContext).inflate(R.layout.card_reader_modify, null);
		((TextView) form.findViewById(R.id.et_card_reader_modify_id)).setText(card.getCardid());
		final EditText name = (EditText) form.findViewById(R.id.et_card_reader_modify_name);
		name.setText(card.getName());
		// Radio index i stands for card type i + 1. The stored type is clamped to 1..3 before
		// picking, so a type of 0 checks radio1 and a type of 5 checks radio3.
		final int[] types = { R.id.radio1, R.id.radio2, R.id.radio3 };
		// Only status 2 picks the second state radio; every other status shows as the first.
		final int[] states = { R.id.statradio1, R.id.statradio2 };
		((RadioButton) form.findViewById(types[Math.max(0, Math.min(2, card.getCardAttribute() - 1))])).setChecked(true);
		((RadioButton) form.findViewById(states[card.getStatus() == 2 ? 1 : 0])).setChecked(true);
		// A final copy of the form so the dialog's listener can read the radios.
		final View fields = form;
		final EhomeDialog dialog = new EhomeDialog(mContext, form);
		dialog.setTitle(R.string.card_reader_modify).setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 is kept if no radio is checked. Otherwise the last checked index wins;
				// radio3 checked gives 3.
				byte type = 1;
				for (int i = 0; i < types.length; i++) {
					if (((RadioButton) fields.findViewById(types[i])).isChecked()) {
						type = (byte) (i + 1);
					}
				}
				// The second state radio gives 2 and anything else gives 1, matching how the
				// dialog was preset.
				byte status = ((RadioButton) fields.findViewById(states[1])).isChecked() ? (byte) 2 : (byte) 1;
				mStatus.setText(R.string.card_reader_waiting_update);
				// The list is not changed here; the edit shows up only after the reply triggers a
				// fresh query in the receiver.
				TcpSendData.sendEditCardCmd(card.getCardid(), name.getText().toString(), type, status);
				dialog.dimiss();
			}
		}).setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dimiss();
			}
		}).show();
	}

	@Override
	public void registerReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A reply without a "result" extra counts as failed: the status is cleared and a
				// toast is shown.
				boolean ok = intent.getBooleanExtra("result", false);
				String action = intent.getAction();
				if (!ok) {
					mStatus.setText("");
					Toast.makeText(mContext, R.string.get_data, Toast.LENGTH_SHORT).show();
				} else if (action.equals("20483")) {
					mStatus.setText("");
					mCardList.setAdapter(new CardReaderAdapter(mContext, TcpProcessAcceptedData.cardList));
				} else if (action.equals("20484")) {
					// When adding has stopped, a fresh query follows so cards read during adding
					// appear in the list.
					boolean adding = TcpProcessAcceptedData.addCardState == ADD_CARD_START;
					mStatus.setText(adding ? R.string.card_reader_started : R.string.card_reader_stopped);
					if (!adding) {
						TcpSendData.sendQueryCardCmd();
					}
				} else {
					// Only the third registered action, "20485", reaches this branch, and it also
					// re-queries the list.
					TcpSendData.sendQueryCardCmd();
				}
			}
		};
		// Only these three actions reach the receiver; any new reply action must be added here.
		IntentFilter filter = new IntentFilter("20483");
		filter.addAction("20484");
		filter.addAction("20485");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
	}

	@Override
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}
}
