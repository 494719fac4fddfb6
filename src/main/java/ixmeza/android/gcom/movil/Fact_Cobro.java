/*
 * Parcelable holder for regId and the three strings sFactura, sMonto and sFecha, so a row can
 * travel inside Intents or Bundles. writeToParcel and the Parcel constructor must use the same
 * field order.
 */
package ixmeza.android.gcom.movil;

import android.os.Parcel;
import android.os.Parcelable;

class Fact_Cobro implements Parcelable {
    public int regId;
    public String sFactura;
    public String sMonto;
    public String sFecha;

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray supplies sized arrays for
     * typed array reads.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Fact_Cobro createFromParcel(Parcel in) {
            return new Fact_Cobro(in);
        }

        public Fact_Cobro[] newArray(int size) {
            return new Fact_Cobro[size];
        }
    };

    public Fact_Cobro (Parcel in) {
        // Same order as writeToParcel
        this.regId = in.readInt();
        this.sFactura = in.readString();
        this.sFecha = in.readString();
        this.sMonto = in.readString();
    }

    /**
     * The arguments come in the order pos, sFactura, sFecha, sMonto, which differs from the order
     * the fields are declared.
     */
    public Fact_Cobro(int pos, String factura, String fec, String mont) {
        this.regId = pos;
        this.sFactura = factura;
        this.sMonto = mont;
        this.sFecha = fec;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(regId);
        dest.writeString(sFactura);
        dest.writeString(sFecha);
        dest.writeString(sMonto);
    }
}
