/*
 * Keeps a Realm record keyed by id that links a pregunta, a casa and a visita number to an answer
 * text plus two status flags, contestada and enviada. The five-argument constructor stores the
 * answer text as given and starts both flags at false. All public accessors delegate to the
 * realmGet$/realmSet$ interface methods, which read and write the fields directly.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zallalio_casascuidado_models_RespuestaRealmProxyInterface;

public class Respuesta extends RealmObject implements com_zallalio_casascuidado_models_RespuestaRealmProxyInterface {

    /**
     * Realm primary key, so each stored Respuesta must have its own id.
     */
    @PrimaryKey
    private int id;
    private int pregunta;
    private int casa;
    private int visita;
    private String texto_respuesta;
    private boolean contestada;
    private boolean enviada;

    /**
     * No-argument constructor that Realm needs; it leaves every field at its Java default.
     */
    public Respuesta(){
    }

    /**
     * Parameter order here is id, pregunta, casa, visita, unlike PreguntaCasa's constructor, where
     * visita comes second. texto_respuesta may be null or empty; nothing checks it.
     */
    public Respuesta(int id, int pregunta, int casa, int visita, String texto_respuesta) {
        setId(id);
        setPregunta(pregunta);
        setCasa(casa);
        setVisita(visita);
        setTexto_respuesta(texto_respuesta);
        // Both flags start false regardless of texto_respuesta, so a non-empty answer text does
        // not by itself mark the row as contestada.
        setContestada(false);
        setEnviada(false);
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
     * From here down, each interface method returns or assigns its field unchanged, with no
     * checks.
     */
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
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$pregunta() {
        return pregunta;
    }

    @Override
    public String realmGet$texto_respuesta() {
        return texto_respuesta;
    }

    @Override
    public int realmGet$visita() {
        return visita;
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
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$pregunta(int value) {
        pregunta = value;
    }

    @Override
    public void realmSet$texto_respuesta(String value) {
        texto_respuesta = value;
    }

    @Override
    public void realmSet$visita(int value) {
        visita = value;
    }
}
