/*
 * Stores a Realm record keyed by id that ties a question number (pregunta) to a casa, a visita and
 * a segmento. It copies the question's type, text and observaciones, and adds answer state:
 * texto_respuesta, the contestada and enviada flags, a fecha_registro Date, and the mensual and
 * bimensual flags. The eight-argument constructor fills the identifying and question fields and
 * puts the answer state into a fixed starting state. As in the other models, public accessors go
 * through the realmGet$/realmSet$ interface methods, which read and assign the fields directly.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zallalio_casascuidado_models_PreguntaCasaRealmProxyInterface;

import java.util.Date;

public class PreguntaCasa extends RealmObject implements com_zallalio_casascuidado_models_PreguntaCasaRealmProxyInterface {

    /**
     * Primary key for Realm. It is separate from pregunta, so several rows can share one pregunta
     * number as long as their ids differ.
     */
    @PrimaryKey
    private int id;
    private int pregunta;
    private int casa;
    private int visita;
    private int segmento;
    private String tipo_pregunta;
    private String texto_pregunta;
    private String observaciones;
    private String texto_respuesta;
    private boolean contestada;
    private boolean enviada;
    private Date fecha_registro;
    private boolean mensual;
    private boolean bimensual;

    public PreguntaCasa(){
    }

    /**
     * Parameter order is id, visita, pregunta, casa, which differs from the order the fields are
     * declared and assigned in, so callers must pass visita second. Swapping two of these ints
     * still compiles. For example, new PreguntaCasa(5, 12, 3, 7, ...) gives id 5, visita 12,
     * pregunta 3, casa 7.
     */
    public PreguntaCasa(int id, int visita, int pregunta, int casa, int segmento,
                        String tipo_pregunta, String texto_pregunta, String observaciones) {
        setId(id);
        setPregunta(pregunta);
        setCasa(casa);
        setVisita(visita);
        setSegmento(segmento);
        setTipo_pregunta(tipo_pregunta);
        setTexto_pregunta(texto_pregunta);
        setObservaciones(observaciones);
        // A new row starts unanswered and unsent: texto_respuesta is an empty string rather than
        // null, both flags are false, and fecha_registro stays null until set later.
        setTexto_respuesta("");
        setContestada(false);
        setEnviada(false);
        setFecha_registro(null);
        // mensual and bimensual take no constructor argument. They are re-stored from their own
        // current values, which on a freshly built object are the Java default false.
        setMensual(realmGet$mensual());
        setBimensual(realmGet$bimensual());
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getPregunta() {
        return realmGet$pregunta();
    }

    public void setPregunta(int pregunta) {
        realmSet$pregunta(pregunta);
    }

    public int getCasa() {
        return realmGet$casa();
    }

    public void setCasa(int casa) {
        realmSet$casa(casa);
    }

    public int getVisita() {
        return realmGet$visita();
    }

    public void setVisita(int visita) {
        realmSet$visita(visita);
    }

    public int getSegmento() {
        return realmGet$segmento();
    }

    public void setSegmento(int segmento) {
        realmSet$segmento(segmento);
    }

    public String getTipo_pregunta() {
        return realmGet$tipo_pregunta();
    }

    public void setTipo_pregunta(String tipo_pregunta) {
        realmSet$tipo_pregunta(tipo_pregunta);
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

    public String getTexto_respuesta() {
        return realmGet$texto_respuesta();
    }

    public void setTexto_respuesta(String texto_respuesta) {
        realmSet$texto_respuesta(texto_respuesta);
    }

    public boolean isContestada() {
        return realmGet$contestada();
    }

    public void setContestada(boolean contestada) {
        realmSet$contestada(contestada);
    }

    public boolean isEnviada() {
        return realmGet$enviada();
    }

    public void setEnviada(boolean enviada) {
        realmSet$enviada(enviada);
    }

    /**
     * Returns whatever realmGet$fecha_registro yields. For a row built by the eight-argument
     * constructor and not updated since, that is null, so callers must handle a missing date.
     */
    public Date getFecha_registro() {
        return realmGet$fecha_registro();
    }

    public void setFecha_registro(Date fecha_registro) {
        realmSet$fecha_registro(fecha_registro);
    }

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

    /**
     * Each interface method below returns or assigns its field with no validation. The public
     * accessors above depend on them, so changing one changes what both the getter and the setter
     * of that property see.
     */
    @Override
    public boolean realmGet$bimensual() {
        return bimensual;
    }

    @Override
    public int realmGet$casa() {
        return casa;
    }

    @Override
    public boolean realmGet$contestada() {
        return contestada;
    }

    @Override
    public boolean realmGet$enviada() {
        return enviada;
    }

    @Override
    public Date realmGet$fecha_registro() {
        return fecha_registro;
    }

    @Override
    public int realmGet$id() {
        return id;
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
    public String realmGet$texto_respuesta() {
        return texto_respuesta;
    }

    @Override
    public String realmGet$tipo_pregunta() {
        return tipo_pregunta;
    }

    @Override
    public int realmGet$visita() {
        return visita;
    }

    @Override
    public void realmSet$bimensual(boolean value) {
        bimensual = value;
    }

    @Override
    public void realmSet$casa(int value) {
        casa = value;
    }

    @Override
    public void realmSet$contestada(boolean value) {
        contestada = value;
    }

    @Override
    public void realmSet$enviada(boolean value) {
        enviada = value;
    }

    @Override
    public void realmSet$fecha_registro(Date value) {
        fecha_registro = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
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
    public void realmSet$texto_respuesta(String value) {
        texto_respuesta = value;
    }

    @Override
    public void realmSet$tipo_pregunta(String value) {
        tipo_pregunta = value;
    }

    @Override
    public void realmSet$visita(int value) {
        visita = value;
    }
}
