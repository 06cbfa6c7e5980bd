/*
 * Binds a list of IdEstudantil records to card rows in a RecyclerView and reports card clicks
 * through OnclickItem. onCreateViewHolder inflates list_item_card_documento, and MyViewHolder
 * looks up its views once. onBindViewHolder then sets every view for the record at a position
 * again, because holders are reused across rows. All bindings share the list, Context and listener
 * given to the constructor.
 */
package br.gov.garlatro.idestudantil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.util.ImageUtil;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class IdEstudantilAdapter extends RecyclerView.Adapter<IdEstudantilAdapter.MyViewHolder>{

    /**
     * The caller's list is kept as given, not copied. It may be null, which getItemCount treats as
     * empty.
     */
    private List<IdEstudantil> documentos;
    private Context context;
    private OnclickItem onClickListener;

    public IdEstudantilAdapter(Context context, List<IdEstudantil> items, OnclickItem onClickListener){
        this.documentos = items;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Finds the row's views by id once, so binding does no lookups. textoItemDep serves as both
     * the dependent label and the status label.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        protected CardView cartao;
        protected CircularImageView imv;
        protected TextView textoItem;
        protected TextView numeroItem;
        protected TextView textoItemDep;
        public MyViewHolder(View view){
            super(view);
            this.cartao = view.findViewById(R.id.card);
            this.imv = view.findViewById(R.id.imgItem);
            this.textoItem = view.findViewById( R.id.textoItem );
            this.textoItemDep = view.findViewById( R.id.textoItemDep);
            this.numeroItem = view.findViewById( R.id.numeroItem );
        }
    }

    @Override
    public IdEstudantilAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate( R.layout.list_item_card_documento, parent, false);
        return new IdEstudantilAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        IdEstudantil docItem = this.documentos.get(position);
        holder.imv.setImageBitmap(ImageUtil.convert(docItem.foto));
        // A recycled holder may come from a locked card, so the photo starts unlocked.
        ImageUtil.setUnlocked(holder.imv);
        // The social name is shown when present; nome is used only when nomeSocial is null.
        holder.textoItem.setText(docItem.nomeSocial != null ? docItem.nomeSocial : docItem.nome);
        holder.numeroItem.setText("Número:" + docItem.cpf);
        // Dependent cards get a different background and make the textoItemDep label visible.
        // Other cards get the plain background and no label, whatever the holder showed before.
        if (this.documentos.get(position).isDependente()){
            holder.cartao.setBackgroundColor(context.getResources().getColor(R.color.cardDependente));
            holder.textoItemDep.setVisibility(View.VISIBLE);
            holder.textoItemDep.setText("DEPENDENTE");
        } else {
            holder.cartao.setBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));
            holder.textoItemDep.setVisibility(View.GONE);
        }

        // This check runs after the dependent branch, so its text replaces "DEPENDENTE". A
        // dependent record with status 4 keeps the dependent background but shows "REVOGADO" and a
        // locked photo.
        if (docItem.status == 4) {
            holder.textoItemDep.setVisibility(View.VISIBLE);
            holder.textoItemDep.setText("REVOGADO");
            ImageUtil.setLocked(holder.imv);
        }
        // This works like status 4 but shows "SUSPENSO". Only one of the two checks can match,
        // since status holds a single value.
        if (docItem.status == 5) {
            holder.textoItemDep.setVisibility(View.VISIBLE);
            holder.textoItemDep.setText("SUSPENSO");
            ImageUtil.setLocked(holder.imv);

        }

        // Only status 3 cards get a click handler, and only when a listener was supplied; any
        // other card drops the handler a recycled holder may still carry.
        if ( docItem.status == 3 && this.onClickListener != null){
            holder.cartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time instead of using docItem, so the cpf
                    // comes from the record at this position when the click happens.
                    onClickListener.onclick(documentos.get(position).cpf);
                }
            });
        } else {
            holder.cartao.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never asks onBindViewHolder to read
        // from it.
        return this.documentos == null ? 0 : this.documentos.size();
    }

    /**
     * Callback for clicks on status 3 cards; it receives the record's cpf.
     */
    public interface OnclickItem{
        void onclick(String cpf);
    }
}
