/*
 * Holds the matrices of a linear Kalman filter and runs its predict and update equations, compiled
 * once with EJML into sequences bound to those matrices, so each call recomputes x, P and K in
 * place.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.CommonOps_DDRM;
import org.ejml.equation.Equation;
import org.ejml.equation.Sequence;

/**
 * Implementation of Kalman Filter.
 */
public class KalmanFilter {

    public Equation eq;

    /**
     * Defaults only; the constructor replaces both.
     */
    public int xDim = 4, zDim = 1;

    public DMatrixRMaj x, P, Q, R, F, H, K;

    public Sequence[] predict, update;

    public KalmanFilter(int xDim, int zDim) {
        this.xDim = xDim;
        this.zDim = zDim;

        x = new DMatrixRMaj(xDim, 1); // state
        P = CommonOps_DDRM.identity(xDim, xDim); // uncertainty covariance
        Q = CommonOps_DDRM.identity(xDim, xDim); // process uncertainty
        R = CommonOps_DDRM.identity(zDim, zDim); // measurement uncertainty
        F = new DMatrixRMaj(xDim, xDim); // state transition matrix
        H = new DMatrixRMaj(zDim, xDim); // Measurement function
        K = new DMatrixRMaj(xDim, zDim);

        // Sets x to zero, P to identity and K to zero; F and H stay zero until a caller fills
        // them, and the compiled equations read these same objects.
        reset();

        eq = new Equation();
        eq.alias(x, "x", P, "P", Q, "Q", R, "R", F, "F", H, "H", K, "K");

        // A zDim-by-1 placeholder lets the update equations compile with the right shape.
        DMatrixRMaj z = new DMatrixRMaj(zDim, 1);
        eq.alias(z, "z");

        predict = new Sequence[] { eq.compile("x = F * x") //
                , eq.compile("P = F * P * F' + Q") //
        };
        // The covariance step uses the Joseph form (I - KH) P (I - KH)' + K R K'.
        update = new Sequence[] { eq.compile("y = z - H * x"), //
                eq.compile("S = H * P * H' + R"), //
                eq.compile("K = P * H' * inv(S)"), //
                eq.compile("x = x + K * y"), //
                eq.compile("I_KH = eye(P) - K * H"), //
                eq.compile("P = I_KH * P * I_KH' + K * R * K'") //
        };
    }

    public void predict() {
        for (Sequence sequence : predict) {
            sequence.perform();
        }
    }

    public void reset() {
        CommonOps_DDRM.fill(x, 0);
        CommonOps_DDRM.setIdentity(P);
        CommonOps_DDRM.fill(K, 0);
    }

    public void update(DMatrixRMaj z) {
        // Binds the caller's measurement, which must be zDim by 1, to z so the compiled update
        // steps use it.
        eq.alias(z, "z");

        for (Sequence sequence : update) {
            sequence.perform();
        }
    }
}
