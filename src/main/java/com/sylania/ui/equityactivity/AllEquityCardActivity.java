/*
 * Shows every card of an AllEquityCardModel, received as a JSON intent extra, in a vertical
 * RecyclerView list, with the card count in the toolbar title. Tapping a card copies the parent's
 * icafe and name onto that card and opens EquityCardDetailActivity with the card as a JSON extra.
 */
package com.sylania.ui.equityactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.equity.EquityAdapter;
import com.sylania.data.model.equity.AllEquityCardModel;
import com.sylania.data.model.equity.CardModel;
import com.sylania.ui.BaseActivity;

public class AllEquityCardActivity extends BaseActivity {
    AllEquityCardModel allEquityCardModel;
    RecyclerView all_recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_equity_card);
        ImageView back_btn=findViewById(R.id.cancleBtn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toobar_title=findViewById(R.id.toobar_title);
        Gson gson=new Gson();
        // The extra must hold AllEquityCardModel JSON; if it is absent, Gson returns null and the
        // next line throws, because the card list is read at once for the title and the adapter.
        allEquityCardModel=gson.fromJson(getIntent().getStringExtra("allEquityCardModel"),AllEquityCardModel.class);
        // The title puts the card count in parentheses, so a model with three cards shows 3.
        toobar_title.setText("查看全部（"+allEquityCardModel.getCards().size()+"）");
        all_recyclerView=findViewById(R.id.all_recyclerView);
        EquityAdapter all_adapter=new EquityAdapter(R.layout.equity_item,allEquityCardModel.getCards());
        all_recyclerView.setAdapter(all_adapter);
        LinearLayoutManager all_layoutManager=new LinearLayoutManager(this);
        all_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        all_recyclerView.setLayoutManager(all_layoutManager);
        all_adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent cardIntent=new Intent(AllEquityCardActivity.this, EquityCardDetailActivity.class);
                // position indexes the same list the adapter was given, so it maps straight to the
                // tapped card.
                CardModel cardModel=allEquityCardModel.getCards().get(position);
                // The card is changed in place before serializing, so the detail screen receives
                // icafe and the netbar name inside the single cardModel extra.
                cardModel.setIcafe(allEquityCardModel.getIcafe());
                cardModel.setNetbarName(allEquityCardModel.getName());
                cardIntent.putExtra("cardModel",new Gson().toJson(cardModel));
                startActivity(cardIntent);
            }
        });
    }

}
