/*
 * Shows each Vinculo as a card, inflated from list_item_vinculo, that holds its instituicao text.
 * A card click passes that Vinculo's id to OnclickItem. All bindings share the caller's list and
 * the listener given to the constructor.
 */
package br.gov.garlatro.idestudantil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.Vinculo;

import java.util.List;

public class VinculoAdapter extends RecyclerView.Adapter<VinculoAdapter.MyViewHolder> {

    private List<Vinculo> vinculos;
    private Context context;
    private OnclickItem onClickListener;

    public VinculoAdapter(Context context, List<Vinculo> items, OnclickItem onClickListener){
        this.vinculos = items;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    public static class MyViewHolder extends  RecyclerView.ViewHolder{
        protected TextView textoItem;
        protected CardView cartao;
        protected ImageView imgItem;

        public MyViewHolder(View view){
            super(view);
            this.textoItem = view.findViewById(R.id.textoItem);
            // The layout's root view must be a CardView, or this cast throws ClassCastException
            // when a holder is created.
            this.cartao = (CardView) view;
            this.imgItem = view.findViewById(R.id.imgItem);
        }
    }

    @Override
    public VinculoAdapter.MyViewHolder  onCreateViewHolder(ViewGroup viewGroup, int i){
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_vinculo, viewGroup, false);
        return new VinculoAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        // This is final so the click handler captures this Vinculo and reports its id, not
        // whatever the position holds later.
        final Vinculo vinculo = this.vinculos.get(position);
        holder.textoItem.setText(vinculo.instituicao);

        // With a null listener, this bind sets no click handler on the card.
        if (this.onClickListener != null){
            holder.cartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onclick(vinculo.id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.vinculos == null ? 0 : this.vinculos.size();
    }

    public interface OnclickItem{
        void onclick(Long id);
    }

}
