/*
 * Holds one payment entry: a record id plus number, bank, amount, date and type, all kept as text.
 * It lets the entry pass between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and the platform uses CREATOR to rebuild
 * instances.
 */
package ixmeza.android.gcom.movil;

import android.os.Parcel;
import android.os.Parcelable;

class Pago_Pagos implements Parcelable
{
    public int regId;
    public String sNumero;
    public String sBanco;
    public String sMonto;
    public String sFecha;
    public String sTipo;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * scrambles every field after it.
     */
    public Pago_Pagos(Parcel in)
    {
        regId = in.readInt();
        sNumero = in.readString();
        sBanco = in.readString();
        sMonto = in.readString();
        sFecha = in.readString();
        sTipo = in.readString();
    }

    /**
     * The arguments put date before amount, unlike the field order and the parcel order.
     */
    public Pago_Pagos(int regId, String sNumero, String sBanco, String sFecha, String sMonto, String sTipo)
    {
        this.regId = regId;
        this.sNumero = sNumero;
        this.sBanco = sBanco;
        this.sMonto = sMonto;
        this.sFecha = sFecha;
        this.sTipo = sTipo;
    }

    @Override
    public int describeContents() {
        return this.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(regId);
        dest.writeString(sNumero);
        dest.writeString(sBanco);
        dest.writeString(sMonto);
        dest.writeString(sFecha);
        dest.writeString(sTipo);
    }

    /**
     * The platform finds this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public Pago_Pagos createFromParcel(Parcel in) {
            return new Pago_Pagos(in);
        }

        public Pago_Pagos[] newArray(int size) {
            return new Pago_Pagos[size];
        }
    };
}
