/*
 * Option panel under vs_option_panel whose keyboard button and three option buttons report to a
 * ChatPanelListener. The keyboard button asks for setPanelVisible(true), and each option reports
 * its position.
 */
package com.privara.base.widget.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;

class OptionPanel implements View.OnClickListener {
    private ChatPanelListener listener = null;
    private View panelView = null;

    public OptionPanel(ChatPanelListener l, View root) {
        this.listener = l;

        panelView = root.findViewById(R.id.vs_option_panel);
        ImageView keyboardBtn = (ImageView) panelView.findViewById(R.id.iv_keyboard);
        TextView optionBtn1 = (TextView) panelView.findViewById(R.id.tv_option1);
        TextView optionBtn2 = (TextView) panelView.findViewById(R.id.tv_option2);
        TextView optionBtn3 = (TextView) panelView.findViewById(R.id.tv_option3);
        keyboardBtn.setOnClickListener(this);
        optionBtn1.setOnClickListener(this);
        optionBtn2.setOnClickListener(this);
        optionBtn3.setOnClickListener(this);
    }

    public View getPanel() {
        return panelView;
    }

    @Override
    public void onClick(View v) {
        // Options are numbered from zero in layout order, so tv_option1 through tv_option3 report
        // indexes 0, 1 and 2. Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.iv_keyboard: {
                listener.setPanelVisible(true);
            }
            break;
            case R.id.tv_option1: {
                listener.onOptionSelected(0);
            }
            break;
            case R.id.tv_option2: {
                listener.onOptionSelected(1);
            }
            break;
            case R.id.tv_option3: {
                listener.onOptionSelected(2);
            }
            break;
        }
    }
}
