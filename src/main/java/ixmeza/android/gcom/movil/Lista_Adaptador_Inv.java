package ixmeza.android.gcom.movil;

import android.content.Context;

import java.util.ArrayList;

/**
 * Inventory count adapter. Each row is filled by onEntrada from the caller's list.
 */
public abstract class Lista_Adaptador_Inv extends Lista_Adaptador {

    public Lista_Adaptador_Inv(Context context, int R_layout_IdView, ArrayList<Productos_Inventario> entradas) {
        super(context, R_layout_IdView, entradas);
    }
}
