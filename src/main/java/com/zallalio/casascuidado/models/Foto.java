/*
 * Realm model of one photo taken on a visit to a house, with the stored file name, its position,
 * and flags for whether it has been sent and its status. MDSApp seeds its FotoID counter from the
 * highest id in this table at startup.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Foto extends RealmObject {

    /**
     * Primary key, so a second photo with the same id cannot be inserted with copyToRealm.
     */
    @PrimaryKey
    private int     id;
    private int     visita;
    private int     casa;
    private int     encuesta;
    private int     posicion;
    private String  archivo;
    private boolean enviada;
    private int     status;

    public Foto() {
    }

    /**
     * Only visit, house, file and position come from the caller; the photo starts unsent, with
     * encuesta 0 and status 0.
     */
    public Foto(int id, int visitaNum, int casaId, String archivoString, int posicionFoto) {
        setId (id);
        setVisita(visitaNum);
        setCasa(casaId);
        setPosicion(posicionFoto);
        setArchivo(archivoString);
        setEnviada(false);
        setEncuesta(0);
        setStatus(0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVisita() {
        return visita;
    }

    public void setVisita(int visita) {
        this.visita = visita;
    }

    public int getCasa() {
        return casa;
    }

    public void setCasa(int casa) {
        this.casa = casa;
    }

    public int getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(int encuesta) {
        this.encuesta = encuesta;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public String getArchivo() {
        return archivo;
    }

    public void setArchivo(String archivo) {
        this.archivo = archivo;
    }

    public boolean isEnviada() {
        return enviada;
    }

    public void setEnviada(boolean enviada) {
        this.enviada = enviada;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
