package activity;

final class RegisterPointsErrorListener implements com.android.volley.Response.ErrorListener {
    private final AtividadePrincipal activity;

    RegisterPointsErrorListener(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {}
}
