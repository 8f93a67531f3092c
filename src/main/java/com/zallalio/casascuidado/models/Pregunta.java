/*
 * Holds one Realm-persisted record keyed by an int pregunta, with a segmento number, three text
 * fields and the two flags mensual and bimensual. Every public getter and setter, including those
 * the full constructor calls, goes through the matching realmGet$ or realmSet$ method from the
 * proxy interface instead of touching a field. That makes those interface methods the single point
 * where each value is read and written. Here they simply read and assign the plain fields.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zallalio_casascuidado_models_PreguntaRealmProxyInterface;

public class Pregunta  extends RealmObject implements com_zallalio_casascuidado_models_PreguntaRealmProxyInterface {

    /**
     * Realm treats pregunta as the primary key, so each stored Pregunta needs a distinct value
     * here. The int default of 0 counts as a value too.
     */
    @PrimaryKey
    private int pregunta;
    private int segmento;
    private String texto_pregunta;
    private String observaciones;
    private String tipo_pregunta;
    private boolean mensual;
    private boolean bimensual;

    /**
     * Realm needs a public no-argument constructor to create instances itself. Fields keep their
     * Java defaults (0, null, false) until set.
     */
    public Pregunta(){
    }

    /**
     * Assigns every field through its setter, so none is left at its default. String arguments are
     * stored as given, null included.
     */
    public Pregunta(int pregunta, int segmento, String texto_pregunta, String observaciones,
                    String tipo_pregunta, boolean mensual, boolean bimensual) {
        setPregunta(pregunta);
        setSegmento(segmento);
        setTexto_pregunta(texto_pregunta);
        setObservaciones(observaciones);
        setTipo_pregunta(tipo_pregunta);
        setMensual(mensual);
        setBimensual(bimensual);
    }

    /**
     * Reads through realmGet$mensual rather than the field, so this getter always returns whatever
     * the proxy method yields.
     */
    public boolean isMensual() {
        return realmGet$mensual();
    }

    public void setMensual(boolean mensual) {
        realmSet$mensual(mensual);
    }

    public boolean isBimensual() {
        return realmGet$bimensual();
    }

    public void setBimensual(boolean bimensual) {
        realmSet$bimensual(bimensual);
    }

    public int getSegmento() {
        return realmGet$segmento();
    }

    public void setSegmento(int segmento) {
        realmSet$segmento(segmento);
    }

    public int getPregunta() {
        return realmGet$pregunta();
    }

    public void setPregunta(int pregunta) {
        realmSet$pregunta(pregunta);
    }

    public String getTexto_pregunta() {
        return realmGet$texto_pregunta();
    }

    public void setTexto_pregunta(String texto_pregunta) {
        realmSet$texto_pregunta(texto_pregunta);
    }

    public String getObservaciones() {
        return realmGet$observaciones();
    }

    public void setObservaciones(String observaciones) {
        realmSet$observaciones(observaciones);
    }

    public String getTipo_pregunta() {
        return realmGet$tipo_pregunta();
    }

    public void setTipo_pregunta(String tipo_pregunta) {
        realmSet$tipo_pregunta(tipo_pregunta);
    }

    /**
     * The interface methods from here down are the raw storage accessors. Each getter returns its
     * field and each setter assigns it with no checks, so null strings and any int or boolean pass
     * through unchanged.
     */
    @Override
    public boolean realmGet$bimensual() {
        return bimensual;
    }

    @Override
    public boolean realmGet$mensual() {
        return mensual;
    }

    @Override
    public String realmGet$observaciones() {
        return observaciones;
    }

    @Override
    public int realmGet$pregunta() {
        return pregunta;
    }

    @Override
    public int realmGet$segmento() {
        return segmento;
    }

    @Override
    public String realmGet$texto_pregunta() {
        return texto_pregunta;
    }

    @Override
    public String realmGet$tipo_pregunta() {
        return tipo_pregunta;
    }

    @Override
    public void realmSet$bimensual(boolean value) {
        bimensual = value;
    }

    @Override
    public void realmSet$mensual(boolean value) {
        mensual = value;
    }

    @Override
    public void realmSet$observaciones(String value) {
        observaciones = value;
    }

    @Override
    public void realmSet$pregunta(int value) {
        pregunta = value;
    }

    @Override
    public void realmSet$segmento(int value) {
        segmento = value;
    }

    @Override
    public void realmSet$texto_pregunta(String value) {
        texto_pregunta = value;
    }

    @Override
    public void realmSet$tipo_pregunta(String value) {
        tipo_pregunta = value;
    }
}
